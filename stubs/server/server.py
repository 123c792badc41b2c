#!/usr/bin/env python3
"""Stand-in for the app's own servers, which can't be had: the API (api.streaming.example), the
web pages host (www.streaming.example), the image host (img.streaming.example, named by the
constants' image_url_pattern; image-beta.vendor.example, the app's built-in one before it has them), the tracker (tracker.streaming.example) and the QQ graph call of
the QQ login (graph.qq.com). One HTTPS server on port 443 of the hosts file's address; the host is told by the Host header.
Data comes from data.json beside this file; writes change the copy in memory. Keys starting with
"_" are the server's own state and never sent. See README (stubs/server) for use."""
import base64, email, email.policy, gzip, hashlib, io, json, os, re, secrets, ssl, struct, sys, threading, time, traceback, zipfile, zlib
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from http.cookies import SimpleCookie
from urllib.parse import urlsplit, parse_qsl

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE = 5
LOCK = threading.RLock()
SMS, TICKETS, VERIFY, UPLOADS, EVENTS, REPORTS = {}, {}, {}, {}, [], []
MAINTENANCE = []  # [path prefix, answers left, msg, code]: set (count 0 clears) by POST /stand-in/maintenance (see README)

def log(*a):
    print(time.strftime('%H:%M:%S'), *a, flush=True)

def defaults(u):
    """A user's own state: followings, followed roles, subscriptions, liked collections, watch log, bindings, settings."""
    for k, v in dict(_followings=[], _roles=[], _subscribed=[], _liked=[], _watched={}, _progress={}, _unread={},
                     _battery=0, _plays=0, _invite=u['uuid'][-6:].upper(), _mobile='', _qq='', _weixin='',
                     _settings=dict(push_switch_for_subscribed_collection_update=True, personalize_recommendation=True,
                                    green_mode='')).items():
        u.setdefault(k, v)
    u.setdefault('_order', list(u['_watched']))  # watched collections, latest first
    return u

def load():
    raw = json.load(open(os.path.join(HERE, 'data.json'), encoding='utf-8'))
    db = {k: {o['uuid']: o for o in raw[k]} for k in
          ('users', 'collections', 'collection_roles', 'danmakus', 'discussions', 'comments', 'notifies', 'categories', 'leaderboards')}
    db.update(constants=raw['constants'], entrance=raw['entrance_category_uuid'], green=raw['green'], stories={}, videos={})
    for u in db['users'].values():
        defaults(u)
    for c in db['collections'].values():
        c.setdefault('_roles', [])
        c['_stories'] = []
        for i, title in enumerate(c['_episodes']):
            s, v = f"{c['uuid']}s{i + 1}", f"{c['uuid']}v{i + 1}"
            c['_stories'].append(s)
            db['stories'][s] = dict(uuid=s, collection_uuid=c['uuid'], index=i, title=title, desc=f"{c['name']} 第{i + 1}集",
                                    is_locked=False, _video=v)
            url = f'https://img.streaming.example/video/{v}.mp4'
            db['videos'][v] = dict(uuid=v, duration=10000, play_url=url, fallback_play_url=url)  # placeholder.mp4's length
    return db

DB = load()
VIDEO = open(os.path.join(HERE, 'placeholder.mp4'), 'rb').read()

class Api(Exception):
    def __init__(self, code, msg=''):
        self.code, self.msg = code, msg

def get(kind, uuid):
    o = DB[kind].get(uuid)
    if o is None or o.get('_gone'):
        raise Api(100, '内容不存在或已下线')
    return o

def pub(o):
    return {k: v for k, v in o.items() if not k.startswith('_')}

def page(items, q, n=PAGE):
    start = int(q.args.get('cursor') or 0)
    part = items[start:start + n]
    return part, dict(list=part, hasmore=start + n < len(items), cursor=str(start + n))

def now():
    return int(time.time() * 1000)

def new_id(p):
    return p + secrets.token_hex(6)

# --- rendering: the computed, per-viewer fields of each kind ---
def r_users(u, me):
    uid = u['uuid']
    return dict(pub(u), gender=u.get('gender', 'unknown'), following_count=len(u['_followings']),
                follower_count=sum(uid in x['_followings'] for x in DB['users'].values()),
                following_collection_role_count=len(u['_roles']), is_block=False,
                is_following=bool(me and uid in me['_followings']), is_follower=bool(me and me['uuid'] in u['_followings']))

def r_collections(c, me):
    w = me and me['_watched'].get(c['uuid'])
    return dict(pub(c), released_story_count=len(c['_stories']), is_subscribed=bool(me and c['uuid'] in me['_subscribed']),
                latest_watched_story_index=DB['stories'][w]['index'] if w else -1,
                like_count=sum(c['uuid'] in u['_liked'] for u in DB['users'].values()),
                comment_count=sum(len(alive('comments', story_uuid=s)) for s in c['_stories']))

def liked(o, me):
    return bool(me and me['uuid'] in o.get('_liked_by', ()))

def likes(o):
    return len(o.get('_liked_by', ()))

def alive(kind, **match):
    return [o for o in DB[kind].values() if not o.get('_gone') and all(o.get(k) == v for k, v in match.items())]

def r_comments(c, me):
    return dict(pub(c), is_liked=liked(c, me), is_available=not c.get('_gone'), is_editable=bool(me and c['author_uuid'] == me['uuid']),
                total_reply_count=len(alive('comments', top_comment_uuid=c['uuid'])), images=c.get('images', []), like_count=likes(c))

def r_discussions(d, me):
    return dict(pub(d), is_liked=liked(d, me), is_available=not d.get('_gone'), is_editable=bool(me and d['author_uuid'] == me['uuid']),
                comment_count=len(alive('comments', discussion_uuid=d['uuid'])), images=d.get('images', []), like_count=likes(d))

def ranked(key):
    return sorted(DB['collection_roles'].values(), key=lambda r: -r[key])

def r_collection_roles(r, me):
    return dict(pub(r), is_followed=bool(me and r['uuid'] in me['_roles']),
                follower_count=sum(r['uuid'] in x['_roles'] for x in DB['users'].values()),
                monthly_boost_rank=ranked('monthly_boost_value').index(r) + 1, total_boost_rank=ranked('total_boost_value').index(r) + 1)

RENDER = dict(users=r_users, collections=r_collections, comments=r_comments, discussions=r_discussions,
              collection_roles=r_collection_roles,
              stories=lambda s, me: dict(pub(s), is_liked=liked(s, me), like_count=likes(s),
                                         comment_count=len(alive('comments', story_uuid=s['uuid']))),
              danmakus=lambda m, me: dict(dict(dict(priority=0), **pub(m)), like_status=m.get('_status', {}).get(me and me['uuid'], 'unset'),
                                         **{k + '_count': list(m.get('_status', {}).values()).count(k) for k in ('like', 'normal', 'dislike')}))
# what an entity of each kind needs beside it, so that the client can join them
DEPS = dict(collections=lambda c: [('users', a) for a in c['author_uuids']],
            stories=lambda s: [('collections', s['collection_uuid'])],
            comments=lambda c: [('users', c['author_uuid']), ('comments', c.get('reply_comment_uuid')),
                                ('stories', c.get('story_uuid')), ('discussions', c.get('discussion_uuid'))],
            discussions=lambda d: [('users', d['author_uuid']), ('collections', d['collection_uuid']),
                                   ('collection_roles', d.get('collection_role_uuid'))],
            collection_roles=lambda r: [('users', r.get('actor_uuid')), ('collections', r['collection_uuid'])],
            danmakus=lambda m: [('users', m['user_uuid']), ('collection_roles', m.get('collection_role_uuid'))])

class Pack(dict):
    """Collects the entities a reply names, each with what it needs, rendered for the viewer."""

    def __init__(self, me):
        super().__init__()
        self.me = me

    def add(self, kind, *uuids):
        for uuid in uuids:
            box = self.setdefault(kind, {})
            if uuid and uuid not in box and uuid in DB[kind]:
                o = DB[kind][uuid]
                box[uuid] = RENDER.get(kind, lambda o, me: pub(o))(o, self.me)
                for k, ref in DEPS.get(kind, lambda o: [])(o):
                    self.add(k, ref)
        return self

    def refs(self, o):  # adds every collection a feed item names
        if isinstance(o, dict):
            [self.refs(v) for v in o.values()]
        elif isinstance(o, list):
            [self.refs(v) for v in o]
        elif o in DB['collections']:
            self.add('collections', o)
        return self

    def out(self, *kinds, **extra):
        return dict({k: list(self.get(k, {}).values()) for k in kinds}, **extra)

# --- request helpers ---
class Req:
    def __init__(self, args, body, me, ticket):
        self.args, self.body, self.me, self.ticket = args, body, me, ticket

    def need(self):
        if not self.me:
            raise Api(1, '请先登录')
        return self.me

def unread(me):
    return dict(me['_unread']) if me else {}

def notify(to, frm, box, type_, text, action, **target):
    if to and to != frm:
        n = dict(uuid=new_id('n'), _to=to, _box=box, type=type_, text=text, action=action, from_user_uuid=frm,
                 create_time=now(), is_unread=True, is_available=True, **target)
        DB['notifies'][n['uuid']] = n

def check_sms(mobile, code):
    if not mobile or SMS.get(mobile) != code:
        raise Api(400, '验证码错误')
    del SMS[mobile]

def login(find, make):
    u = next((u for u in DB['users'].values() if find(u)), None)
    fresh = u is None
    if fresh:
        uid = new_id('u')
        u = defaults(dict(uuid=uid, name='用户' + uid[-4:], avatar_uuid='img-' + uid))
        make(u)
        DB['users'][uid] = u
    ticket = secrets.token_hex(16)
    TICKETS[ticket] = u['uuid']
    log('LOGIN', u['uuid'], 'new' if fresh else 'existing', 'ticket', ticket)
    return dict(ticket=ticket, user=r_users(u, u), profile_update_required=fresh)

def login_by(key, value, ok=True):
    if not (value and ok):
        raise Api(400, '登录失败')
    return login(lambda u: u[key] == value, lambda u: u.update({key: value}))

def login_mobile(q):
    check_sms(q.body.get('mobile'), q.body.get('code'))
    return login_by('_mobile', q.body['mobile'])

def like_state(o, me, on):
    by = o.setdefault('_liked_by', [])
    if on and me['uuid'] not in by:
        by.append(me['uuid'])
    elif not on and me['uuid'] in by:
        by.remove(me['uuid'])
    return dict(like_count=likes(o), is_liked=on)

def new_comment(q, **where):
    me, b = q.need(), q.body
    if not (b.get('text') or b.get('images')):
        raise Api(400, '内容不能为空')
    c = dict(uuid=new_id('k'), type='text' if b.get('text') else 'image', text=b.get('text', ''), images=b.get('images') or [],
             author_uuid=me['uuid'], create_time=now(), like_count=0, **where)
    reply = b.get('reply_comment_uuid')
    if reply:
        r = get('comments', reply)
        c.update(reply_comment_uuid=reply, top_comment_uuid=r.get('top_comment_uuid') or reply)
    if 'story_uuid' in where:
        s = DB['stories'][where['story_uuid']]
        c['is_collection_author'] = me['uuid'] in DB['collections'][s['collection_uuid']]['author_uuids']
        to = DB['comments'][reply]['author_uuid'] if reply else None
        notify(to, me['uuid'], 'comment', 'story_comment_new', c['text'],
               f"cruciotv://story_comments?story={s['uuid']}&target_comment={c['uuid']}", story_comment_uuid=c['uuid'])
    else:
        d = DB['discussions'][where['discussion_uuid']]
        c['is_collection_author'] = me['uuid'] in DB['collections'][d['collection_uuid']]['author_uuids']
        to = DB['comments'][reply]['author_uuid'] if reply else d['author_uuid']
        notify(to, me['uuid'], 'comment', 'collection_discussion_comment_new', c['text'],
               f"cruciotv://collection_discussion_detail/{d['uuid']}?target_comment_uuid={c['uuid']}",
               c_discussion_comment_uuid=c['uuid'])
    DB['comments'][c['uuid']] = c
    return Pack(me).add('comments', c['uuid']).out('comments', 'users', new_comment_uuid=c['uuid'])

def comment_feed(q, **where):
    """Top comments of a story or discussion, with their first replies (CommentFeed)."""
    tops = sorted((c for c in alive('comments', **where) if not c.get('top_comment_uuid')), key=lambda c: -c['create_time'])
    p = Pack(q.me)
    part, latest = page([c['uuid'] for c in tops], q)
    hot = [c['uuid'] for c in sorted(tops, key=lambda c: -likes(c)) if likes(c)][:2] \
        if not q.args.get('cursor') else []
    infos = {}
    for t in part + hot:
        replies = [c['uuid'] for c in sorted(alive('comments', top_comment_uuid=t), key=lambda c: c['create_time'])]
        infos[t] = dict(reply_comment_uuids=dict(list=replies[:3], hasmore=len(replies) > 3, cursor='3'))
        p.add('comments', t, *replies[:3])
    return p, dict(hot_comment_uuids=dict(list=hot, hasmore=False), latest_comment_uuids=latest, top_comment_reply_infos=infos)

def replies(q, cm):
    get('comments', cm)
    rs = [c['uuid'] for c in sorted(alive('comments', top_comment_uuid=cm), key=lambda c: c['create_time'])]
    part, pg = page(rs, q)
    return Pack(q.me).add('comments', cm, *part).out('comments', 'users', current_comment_uuid=cm, reply_comment_uuids=pg)

def discussion_home(q, items):
    items = sorted(items, key=lambda d: -d['create_time'])
    part, latest = page([d['uuid'] for d in items], q)
    hot = [] if q.args.get('cursor') else [d['uuid'] for d in sorted(items, key=lambda d: -likes(d)) if likes(d)][:2]
    return Pack(q.me).add('discussions', *part, *hot).out('discussions', 'collections', 'users', 'collection_roles',
                                                          hot_discussion_uuids=dict(list=hot, hasmore=False),
                                                          latest_discussion_uuids=latest)

def collection_feed(q, uuids, **extra):
    part, pg = page(uuids, q)
    return Pack(q.me).add('collections', *part).out('collections', 'users', collection_uuids=pg, **extra)

def item_feed(q, items):
    part, pg = page(items, q)
    p = Pack(q.me).refs([i['data'] for i in part])
    out = []
    for i in part:
        data = i['data']
        if i['type'] == 'collection_leaderboards':
            boards = [DB['leaderboards'][b] for b in data['leaderboard_uuids']['list']]
            data = dict(data, leaderboards=[pub(b) for b in boards],
                        leaderboard_items=[dict(leaderboard_uuid=b['uuid'], collection_uuids=dict(list=b['_items'], hasmore=False)) for b in boards])
            p.refs([b['_items'] for b in boards])
        out.append(dict(type=i['type'], data=json.dumps(data, ensure_ascii=False)))
    return p.out('collections', 'users', feeds=dict(pg, list=out), should_refresh_frequently=False,
                 subscribed_collections_updated_stories_count=unread(q.me))

def user_page(q, uuids):
    part, pg = page(uuids, q)
    return Pack(q.me).add('users', *part).out('users', user_uuids=pg, total_user_count=len(uuids))

def role_list(q, r):
    return Pack(q.me).add('collection_roles', r).out('collection_roles', current_collection_role_uuid=r)

def followed_roles(q, u):
    part, pg = page(get('users', u)['_roles'], q)
    return Pack(q.me).add('collection_roles', *part).out('collection_roles', following_collection_role_uuids=pg)

def follow_role(q, r, on):
    me = q.need()
    get('collection_roles', r)
    if on and r not in me['_roles']:
        me['_roles'].append(r)
    if not on and r in me['_roles']:
        me['_roles'].remove(r)
    return role_list(q, r)

def follow_user(q, u, on):
    me = q.need()
    get('users', u)
    if u == me['uuid']:
        raise Api(400, '不能关注自己')
    if on and u not in me['_followings']:
        me['_followings'].append(u)
        notify(u, me['uuid'], 'system', 'user_followed', '关注了你', f"cruciotv://profile/{me['uuid']}")
    if not on and u in me['_followings']:
        me['_followings'].remove(u)
    return Pack(me).add('users', u, me['uuid']).out('users', current_user_uuid=u)

def subscribe(q, c, on):
    me = q.need()
    get('collections', c)
    if on and c not in me['_subscribed']:
        me['_subscribed'].append(c)
    if not on and c in me['_subscribed']:
        me['_subscribed'].remove(c)
        me['_unread'].pop(c, None)
    return Pack(me).add('collections', c).out('collections', 'users', target_collection_uuid=c)

def account(q, u):
    me = q.me
    mine = bool(me and me['uuid'] == u['uuid'])
    return dict(current_user_uuid=me and me['uuid'], users=[r_users(u, me)], total_play_count=u['_plays'],
                invite_code=u['_invite'] if mine else '', is_mobile_bound=bool(mine and u['_mobile']))

def bind(q, key, value):
    me = q.need()
    if not value:
        raise Api(400, '授权失败')
    if any(u[key] == value and u is not me for u in DB['users'].values()):
        raise Api(400, '该账号已绑定其他用户')
    me[key] = value
    return None

def bind_mobile(q):
    me, b = q.need(), q.body
    if me['_mobile'] and VERIFY.pop(b.get('token') or '', None) != me['uuid']:
        raise Api(400, '请先验证原手机号')
    check_sms(b.get('mobile'), b.get('code'))
    return bind(q, '_mobile', b['mobile'])

def verify_mobile(q):
    me, b = q.need(), q.body
    if b.get('mobile') != me['_mobile']:
        raise Api(400, '手机号与当前绑定的不一致')
    check_sms(b['mobile'], b.get('code'))
    token = secrets.token_hex(8)
    VERIFY[token] = me['uuid']
    return dict(token=token)

def captcha(q):
    mobile = q.body.get('mobile') or ''
    if not re.fullmatch(r'1\d{10}', mobile):
        raise Api(400, '手机号格式不正确')
    SMS[mobile] = '%04d' % secrets.randbelow(10000)
    log(f'SMS to {mobile}: code {SMS[mobile]}')
    return dict(success=True, image_captcha_path='')

def patch_user(q):
    me, b = q.need(), q.body
    if 'name' in b and not (b['name'] or '').strip():
        raise Api(400, '昵称不能为空')
    for k in ('name', 'gender', 'signature', 'location', 'avatar_uuid'):
        if k in b:
            me[k] = b[k]
    return dict(user=r_users(me, me))

def story(q, s):
    s = get('stories', s)
    c = DB['collections'][s['collection_uuid']]
    me = q.me
    return Pack(me).add('stories', *c['_stories']).out(
        'collections', 'stories', 'users', current_story_uuid=s['uuid'], videos=[DB['videos'][s['_video']]],
        watch_progress=me['_progress'].get(s['uuid'], 0) if me else 0, story_content_video_uuid=s['_video'])

def watch_log(q, s):
    s, me = get('stories', s), q.me
    if me:
        c = s['collection_uuid']
        me['_progress'][s['uuid']] = int(q.body.get('progress') or 0)
        me['_watched'][c] = s['uuid']
        me['_unread'].pop(c, None)
        me['_order'] = [c] + [x for x in me['_order'] if x != c]
        me['_plays'] += 1
    return None

def like_story(q, s, on):
    return dict(like_count=like_state(get('stories', s), q.need(), on)['like_count'])

def danmakus(q, s):
    get('stories', s)
    lo, hi = int(q.args.get('start_timestamp') or 0), int(q.args.get('end_timestamp') or 1 << 62)
    ms = sorted((m for m in alive('danmakus', story_uuid=s) if lo <= m['timestamp'] < hi), key=lambda m: m['timestamp'])
    ms = [m['uuid'] for m in ms][:int(q.args.get('count') or 30)]
    return Pack(q.me).add('danmakus', *ms).out('danmakus', danmaku_uuids=dict(list=ms, hasmore=False))

def send_danmaku(q, s):
    me, b = q.need(), q.body
    get('stories', s)
    if not (b.get('text') or '').strip():
        raise Api(400, '弹幕不能为空')
    m = dict(uuid=new_id('m'), story_uuid=s, text=b['text'], color_style=0, user_uuid=me['uuid'],
             collection_role_uuid=b.get('collection_role_uuid'), timestamp=int(b.get('timestamp') or 0))
    DB['danmakus'][m['uuid']] = m
    return Pack(me).add('danmakus', m['uuid']).out('danmakus', current_danmaku_uuid=m['uuid'])

def danmaku_status(q, s, m):
    me, new = q.need(), q.body.get('like_status', 'unset')
    m = get('danmakus', m)
    m.setdefault('_status', {})[me['uuid']] = new
    return Pack(me).add('danmakus', m['uuid']).out('danmakus', current_danmaku_uuid=m['uuid'])

def story_comments(q, s):
    st = get('stories', s)
    p, feed = comment_feed(q, story_uuid=s)
    return p.add('stories', s).out('comments', 'users', 'stories', 'collections', current_story_uuid=st['uuid'], **feed)

def brief_comments(q, s):
    get('stories', s)
    tops = sorted((c for c in alive('comments', story_uuid=s) if not c.get('top_comment_uuid')),
                  key=lambda c: -likes(c))[:3]
    ids = [c['uuid'] for c in tops]
    return Pack(q.me).add('comments', *ids).out('comments', 'users', comment_uuids=dict(list=ids, hasmore=False))

def delete(q, kind, uuid):
    me, o = q.need(), get(kind, uuid)
    if o['author_uuid'] != me['uuid']:
        raise Api(400, '只能删除自己发布的内容')
    o['_gone'] = True
    return None

def discussion_comments(q, d):
    get('discussions', d)
    p, feed = comment_feed(q, discussion_uuid=d)
    return p.add('discussions', d).out('comments', 'users', 'stories', 'collections', 'discussions', 'collection_roles',
                                      current_discussion_uuid=d, **feed)

def new_discussion(q, c):
    me, b = q.need(), q.body
    col = get('collections', c)
    if not (b.get('text') or b.get('images')):
        raise Api(400, '内容不能为空')
    if b.get('collection_role_uuid'):
        get('collection_roles', b['collection_role_uuid'])
    d = dict(uuid=new_id('d'), author_uuid=me['uuid'], collection_uuid=c, collection_role_uuid=b.get('collection_role_uuid'),
             text=b.get('text', ''), images=b.get('images') or [], create_time=now(), like_count=0)
    DB['discussions'][d['uuid']] = d
    return Pack(me).add('discussions', d['uuid']).out('discussions', 'users', 'collections', 'collection_roles',
                                                      new_discussion_uuid=d['uuid'],
                                                      goto_author_only_tab=me['uuid'] in col['author_uuids'])

def like_discussion(q, d, on):
    me, o = q.need(), get('discussions', d)
    if on and me['uuid'] not in o.get('_liked_by', ()):
        notify(o['author_uuid'], me['uuid'], 'comment', 'collection_discussion_liked', '赞了你的讨论',
               f'cruciotv://collection_discussion_detail/{d}', c_discussion_uuid=d)
    return like_state(o, me, on)

def like_comment(q, cm, on):
    me, o = q.need(), get('comments', cm)
    if on and me['uuid'] not in o.get('_liked_by', ()):
        if o.get('story_uuid'):
            notify(o['author_uuid'], me['uuid'], 'comment', 'story_comment_liked', '赞了你的评论',
                   f"cruciotv://story_comments?story={o['story_uuid']}&target_comment={cm}", story_comment_uuid=cm)
        else:
            notify(o['author_uuid'], me['uuid'], 'comment', 'collection_discussion_comment_liked', '赞了你的评论',
                   f"cruciotv://collection_discussion_detail/{o['discussion_uuid']}?target_comment_uuid={cm}",
                   c_discussion_comment_uuid=cm)
    return like_state(o, me, on)

def collection(q, c):
    col = get('collections', c)
    me = q.me
    p = Pack(me).add('collections', c).add('stories', *col['_stories']).add('collection_roles', *col['_roles'])
    for staff in col.get('_staffs', []):
        p.add('users', *[s['user_uuid'] for s in staff['staffs']])
    series = [x['uuid'] for x in DB['collections'].values() if col.get('series_uuid') and x.get('series_uuid') == col['series_uuid']]
    p.add('collections', *series)
    return p.out('collections', 'users', 'stories', 'collection_roles', current_collection_uuid=c,
                 story_uuids=dict(list=col['_stories'], hasmore=False), last_watched_story_uuid=me and me['_watched'].get(c),
                 collection_next_release_time=col.get('_next', 0), collection_staffs=col.get('_staffs', []),
                 series=[dict(uuid=col['series_uuid'], collection_uuids=series)] if series else [])

def recommend(q, c):
    get('collections', c)
    other = next(x for x in DB['collections'] if x != c)
    return Pack(q.me).add('collections', other).out('collections', 'users', current_collection_uuid=c,
                                                     recommend_collection_uuid=other)

def category(q, c):
    cat = get('categories', c)
    if c == 'subscription':
        items = [dict(type='collection', data=dict(collection_uuid=x)) for x in reversed(q.me['_subscribed'])] if q.me else []
        return dict(item_feed(q, items), should_refresh_frequently=True)
    return item_feed(q, cat.get('_feeds', []))

def search(q):
    text = (q.args.get('q') or '').strip()
    hits = [c['uuid'] for c in DB['collections'].values()
            if text and (text in c['name'] or text in c['desc'] or any(text in t for t in c['tag_names']))]
    part, pg = page(hits, q)
    return Pack(q.me).add('collections', *part).out(
        'collections', 'users', matched_collection_uuids=pg,
        jump_to_collection=any(DB['collections'][h]['name'] == text for h in hits))

def leaderboards(q):
    boards = list(DB['leaderboards'].values())
    p = Pack(q.me).refs([b['_items'] for b in boards])
    return p.out('collections', 'users', leaderboard_uuids=dict(list=[b['uuid'] for b in boards], hasmore=False),
                 leaderboards=[pub(b) for b in boards],
                 leaderboard_items=[dict(leaderboard_uuid=b['uuid'], collection_uuids=dict(list=b['_items'], hasmore=False)) for b in boards])

def boost_board(q):
    key = 'monthly_boost_value' if q.args.get('type') == 'monthly' else 'total_boost_value'
    part, pg = page([r['uuid'] for r in ranked(key)], q)
    return Pack(q.me).add('collection_roles', *part).out('collection_roles', collection_role_uuids=pg)

def role(q, r):
    ro = get('collection_roles', r)
    return Pack(q.me).add('collection_roles', r).out(
        'collection_roles', 'collections', 'users', current_role_uuid=r, role_boost_user_count=len(ro.get('_boosts', {})),
        role_discussion_count=len(alive('discussions', collection_role_uuid=r)))

def quota(ro, me):
    return max(0, 3 - sum(1 for i in ro.get('_images', []) if me and i['user'] == me['uuid']))

def role_images(q, r):
    ro = get('collection_roles', r)
    imgs = list(reversed(ro.get('_images', [])))
    part, pg = page([i['uuid'] for i in imgs], q)
    shown = [i for i in imgs if i['uuid'] in part]
    return Pack(q.me).add('users', *[i['user'] for i in shown]).out(
        'users', allow_upload_image_count=quota(ro, q.me), image_uuids=pg, images=[pub(i) for i in shown],
        image_user_uuids={i['uuid']: i['user'] for i in shown})

def upload_role_image(q, r):
    me, b, ro = q.need(), q.body, get('collection_roles', r)
    if quota(ro, me) <= 0:
        raise Api(400, '上传次数已用完')
    ro.setdefault('_images', []).append(dict(uuid=b.get('image_uuid'), width=b.get('width', 0), height=b.get('height', 0),
                                             user=me['uuid']))
    return dict(allow_upload_image_count=quota(ro, me))

def boost_users(q, r):
    ro = get('collection_roles', r)
    boosts = ro.get('_boosts', {})
    order = sorted(boosts, key=lambda u: -boosts[u])
    part, pg = page(order, q)
    return Pack(q.me).add('users', *part).out(
        'users', user_uuids=pg, user_boost_values={u: boosts[u] for u in part},
        current_user_boost_rank=order.index(q.me['uuid']) if q.me and q.me['uuid'] in order else -1)

def boost(q, r):
    me, ro = q.need(), get('collection_roles', r)
    n = int(q.body.get('battery') or 0)
    if n <= 0 or n > me['_battery']:
        raise Api(400, '电量不足')
    me['_battery'] -= n
    ro['monthly_boost_value'] += n
    ro['total_boost_value'] += n
    b = ro.setdefault('_boosts', {})
    b[me['uuid']] = b.get(me['uuid'], 0) + n
    return dict(battery=me['_battery'])

def notifies(q):
    me, box = q.need(), q.args.get('type')
    ns = sorted((n for n in DB['notifies'].values() if n['_to'] == me['uuid'] and n['_box'] == box), key=lambda n: -n['create_time'])
    part, pg = page([n['uuid'] for n in ns], q)
    p = Pack(me)
    out = []
    for uuid in part:
        n = DB['notifies'][uuid]
        out.append(dict(dict(is_unread=True, is_available=True), **pub(n)))
        p.add('users', n['from_user_uuid'])
        p.add('comments', n.get('story_comment_uuid'), n.get('c_discussion_comment_uuid'))
        p.add('discussions', n.get('c_discussion_uuid'))
    if not q.args.get('cursor'):
        for n in ns:
            n['is_unread'] = False
    cm = p.get('comments', {}).values()
    return p.out('collections', 'stories', 'users', 'discussions', 'collection_roles', notify_uuids=pg, notifies=out,
                 story_comments=[c for c in cm if c.get('story_uuid')], discussion_comments=[c for c in cm if c.get('discussion_uuid')])

def unread_counts(q):
    me = q.need()
    mine = [n for n in DB['notifies'].values() if n['_to'] == me['uuid'] and n.get('is_unread', True)]
    return dict(comment_count=sum(n['_box'] == 'comment' for n in mine), system_count=sum(n['_box'] == 'system' for n in mine))

def share_info(q):
    t, uuid, a = q.args.get('target'), q.args.get('target_uuid'), q.args
    s = get('stories', uuid) if t == 'story' else None
    c = get('collections', s['collection_uuid'] if s else uuid)
    v = DB['videos'][s['_video'] if s else DB['stories'][c['_stories'][0]]['_video']]
    return dict(title=c['name'] + (' ' + s['title'] if s else ''), desc=c['desc'], tags=c['tag_names'],
                thumb_image_url=f"https://img.streaming.example/{c['cover_uuid']}?w=200&f=jpeg",
                link_url=f"https://www.streaming.example/share/{t}/{uuid}?platform={a.get('platform')}", video_url=v['play_url'])

REPORT_KINDS = dict(story='stories', tv_story_danmaku='danmakus', story_comment='comments', collection_discussion='discussions',
                    collection_discussion_comment='comments', collection_role_image='collection_roles')

def report(q):
    me, b = q.need(), q.body
    obj = b.get('object') or {}
    kind = REPORT_KINDS.get(obj.get('type'))
    if not kind or not b.get('reason'):
        raise Api(400, '举报参数错误')
    if kind == 'collection_roles':
        ro = get(kind, obj.get('collection_role_uuid'))
        if not any(i['uuid'] == obj.get('uuid') for i in ro.get('_images', [])):
            raise Api(100, '内容不存在或已下线')
    else:
        get(kind, obj.get('uuid'))
    REPORTS.append(dict(b, user=me['uuid']))
    log('REPORT', json.dumps(REPORTS[-1], ensure_ascii=False))
    return None

def upload_image(q):
    q.need()
    f = q.body.get('image')
    if not f:
        raise Api(400, '没有图片')
    uuid = new_id('img-up-')
    UPLOADS[uuid] = f
    return dict(uuid=uuid, width=int(q.body.get('width') or 0), height=int(q.body.get('height') or 0))

def user_settings(q):
    me = q.need()
    me['_settings'].update({k: v for k, v in q.body.items() if k in me['_settings']})
    log('SETTINGS', me['uuid'], json.dumps(me['_settings'], ensure_ascii=False))
    return None

def me_detail(q):
    me = q.need()
    return dict(account(q, me), settings=me['_settings'])

def recorded(tag):
    def h(q, *a):
        log(tag, q.me and q.me['uuid'], json.dumps(q.body, ensure_ascii=False))
        return None
    return h

def by_user(key, u):
    get('users', u)
    return key(DB['users'][u])

S = r'([^/]+)'
ROUTES = [(m, re.compile(p + '$'), f) for m, p, f in [
    ('POST', '/v1/account/login/weixin', lambda q: login_by('_weixin', q.body.get('code'))),
    ('POST', '/v1/account/login/qq', lambda q: login_by('_qq', q.body.get('openid'), q.body.get('access_token'))),
    ('POST', '/v1/account/login/pnv', lambda q: login_by('_mobile', q.body.get('token'), re.fullmatch(r'1\d{10}', q.body.get('token') or ''))),
    ('POST', '/v1/account/login/mobile', login_mobile),
    ('POST', '/v1/account/bind/mobile', bind_mobile),
    ('POST', '/v1/account/verify/mobile', verify_mobile),
    ('POST', '/v1/account/mobile/request_captcha', captcha),
    ('GET', '/v1/account/details', lambda q: dict(invite_code=q.need()['_invite'], mobile=q.me['_mobile'], qq=q.me['_qq'],
                                                  weixin=q.me['_weixin'])),
    ('POST', '/v1/account/bind/weixin', lambda q: bind(q, '_weixin', q.body.get('code'))),
    ('POST', '/v1/account/unbind/weixin', lambda q: q.need().update(_weixin='')),
    ('POST', '/v1/account/bind/qq', lambda q: bind(q, '_qq', q.body.get('openid'))),
    ('POST', '/v1/account/unbind/qq', lambda q: q.need().update(_qq='')),
    ('POST', '/v1/account/logout', lambda q: TICKETS.pop(q.ticket, None) and None),
    ('GET', '/v1/constant/android', lambda q: DB['constants']),
    ('POST', '/v1/ad_splash/shown', lambda q: DB['constants']),
    ('POST', '/v1/device/update', recorded('OAID')),
    ('POST', '/v1/push/(xiaomi|vivo|oppo|huawei)/register', lambda q, vendor: (q.me and q.me.update(_push=[vendor, q.body.get('reg_id')]),
                                                                               recorded('PUSH')(q))[1]),
    ('GET', '/v1/discovery/categories', lambda q: dict(entrance_category_uuid=DB['entrance'], categories=[
        dict(uuid=c['uuid'], name=c['name'], feeds_count=sum(unread(q.me).values()) if c['uuid'] == 'subscription' else 0)
        for c in DB['categories'].values()])),
    ('GET', '/v1/discovery/category/' + S, category),
    ('GET', '/v1/discovery/leaderboards', leaderboards),
    ('GET', '/v1/discovery/green', lambda q: item_feed(q, DB['green'])),
    ('GET', '/v1/search/collection', search),
    ('GET', '/v1/collections/roles/boost_leaderboard', boost_board),
    ('GET', '/v1/collections/roles/' + S, role),
    ('GET', '/v1/collections/roles/' + S + '/discussions', lambda q, r: (get('collection_roles', r),
                                                                        discussion_home(q, alive('discussions', collection_role_uuid=r)))[1]),
    ('GET', '/v1/collections/roles/' + S + '/images', role_images),
    ('POST', '/v1/collections/roles/' + S + '/images', upload_role_image),
    ('GET', '/v1/collections/roles/' + S + '/user_boost_leaderboard', boost_users),
    ('POST', '/v1/collections/roles/' + S + '/boost', boost),
    ('DELETE', '/v1/collections/discussions/comments/' + S, lambda q, cm: delete(q, 'comments', cm)),
    ('GET', '/v1/collections/discussions/comments/' + S + '/reply_comments', replies),
    ('DELETE', '/v1/collections/discussions/' + S, lambda q, d: delete(q, 'discussions', d)),
    ('GET', '/v1/collections/discussions/' + S + '/comments', discussion_comments),
    ('POST', '/v1/collections/discussions/' + S + '/comments', lambda q, d: (get('discussions', d), new_comment(q, discussion_uuid=d))[1]),
    ('GET', '/v1/collections/' + S, collection),
    ('GET', '/v1/collection/' + S + '/recommend_collection', recommend),
    ('POST', '/v1/collection/' + S + '/subscribe', lambda q, c: subscribe(q, c, True)),
    ('POST', '/v1/collection/' + S + '/unsubscribe', lambda q, c: subscribe(q, c, False)),
    ('GET', '/v1/collections/' + S + '/discussions', lambda q, c: (get('collections', c), discussion_home(q, [
        d for d in alive('discussions', collection_uuid=c)
        if q.args.get('filter') != 'author_only' or d['author_uuid'] in DB['collections'][c]['author_uuids']]))[1]),
    ('GET', '/v1/collections/' + S + '/discussion_info', lambda q, c: (get('collections', c), dict(
        discussion_count=len(alive('discussions', collection_uuid=c)),
        tabs=[dict(type='all', name='全部'), dict(type='author_only', name='作者')]))[1]),
    ('POST', '/v1/collections/' + S + '/discussions', new_discussion),
    ('PUT', '/v1/user/liked_c_discussions/' + S, lambda q, d: like_discussion(q, d, True)),
    ('DELETE', '/v1/user/liked_c_discussions/' + S, lambda q, d: like_discussion(q, d, False)),
    ('PUT', '/v1/user/liked_c_discussion_comments/' + S, lambda q, cm: like_comment(q, cm, True)),
    ('DELETE', '/v1/user/liked_c_discussion_comments/' + S, lambda q, cm: like_comment(q, cm, False)),
    ('GET', '/v1/users/' + S + '/following_collection_roles', followed_roles),
    ('PUT', '/v1/user/following_collection_roles/' + S, lambda q, r: follow_role(q, r, True)),
    ('DELETE', '/v1/user/following_collection_roles/' + S, lambda q, r: follow_role(q, r, False)),
    ('GET', '/v1/user/credits/balance', lambda q: dict(battery=q.need()['_battery'])),
    ('GET', '/v1/story/' + S, story),
    ('POST', '/v1/story/' + S + '/watch_log', watch_log),
    ('POST', '/v1/story/' + S + '/like', lambda q, s: like_story(q, s, True)),
    ('POST', '/v1/story/' + S + '/undo_like', lambda q, s: like_story(q, s, False)),
    ('GET', '/v1/story/' + S + '/danmakus', danmakus),
    ('POST', '/v1/story/' + S + '/danmakus', send_danmaku),
    ('POST', '/v1/story/' + S + '/danmakus/' + S + '/like_status', danmaku_status),
    ('GET', '/v1/story/' + S + '/brief_comments', brief_comments),
    ('GET', '/v1/story/' + S + '/comments', story_comments),
    ('GET', '/v1/story/' + S + '/comments/' + S, lambda q, s, cm: (get('stories', s), replies(q, cm))[1]),
    ('POST', '/v1/story/' + S + '/comments', lambda q, s: (get('stories', s), new_comment(q, story_uuid=s))[1]),
    ('POST', '/v1/story/' + S + '/comments/' + S + '/like', lambda q, s, cm: like_comment(q, cm, True)),
    ('DELETE', '/v1/story/' + S + '/comments/' + S + '/like', lambda q, s, cm: like_comment(q, cm, False)),
    ('DELETE', '/v1/story/' + S + '/comments/' + S, lambda q, s, cm: delete(q, 'comments', cm)),
    ('GET', '/v1/user', me_detail),
    ('GET', '/v1/user/subscribed_collections', lambda q: collection_feed(
        q, list(reversed(q.need()['_subscribed'])), subscribed_collections_updated_stories_count=unread(q.me))),
    ('GET', '/v1/user/watched_collections', lambda q: collection_feed(q, q.need()['_order'])),
    ('PATCH', '/v1/user/personal_info', patch_user),
    ('PATCH', '/v1/user/settings', user_settings),
    ('PUT', '/v1/user/followings/' + S, lambda q, u: follow_user(q, u, True)),
    ('DELETE', '/v1/user/followings/' + S, lambda q, u: follow_user(q, u, False)),
    ('GET', '/v1/users/' + S, lambda q, u: account(q, get('users', u))),
    ('GET', '/v1/users/' + S + '/collections', lambda q, u: by_user(lambda x: collection_feed(
        q, [c['uuid'] for c in DB['collections'].values() if u in c['author_uuids']]), u)),
    ('GET', '/v1/users/' + S + '/liked_collections', lambda q, u: by_user(lambda x: collection_feed(q, list(reversed(x['_liked']))), u)),
    ('GET', '/v1/users/' + S + '/followings', lambda q, u: by_user(lambda x: user_page(q, x['_followings']), u)),
    ('GET', '/v1/users/' + S + '/followers', lambda q, u: by_user(lambda x: user_page(
        q, [y['uuid'] for y in DB['users'].values() if u in y['_followings']]), u)),
    ('GET', '/v1/notify/notifies', notifies),
    ('GET', '/v1/notify/unread_counts', unread_counts),
    ('POST', '/v1/resource/upload_image', upload_image),
    ('GET', '/v2/share/info', share_info),
    ('POST', '/v1/share/done', recorded('SHARE')),
    ('POST', '/v1/report', report),
]]
HYBRID = ('/v1/user/suicide', '/v1/user/credits/tv_battery/index', '/v1/debug/hybrid')

def png(seed):
    """A plain 16x16 PNG in one colour picked from the uuid."""
    rgb = hashlib.md5(seed.encode()).digest()[:3]
    raw = b''.join(b'\0' + rgb * 16 for _ in range(16))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')

def placeholder_apk():
    """What apk_url answers: a small zip (as an APK is) holding one text file, the same bytes on every run; not an app."""
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w') as z:
        z.writestr(zipfile.ZipInfo('README.txt', (2020, 1, 1, 0, 0, 0)), 'stand-in update package, not an app\n')
    return out.getvalue()

APK = placeholder_apk()

def parse_body(headers, raw):
    ctype = headers.get('Content-Type', '')
    if not raw:
        return {}
    if ctype.startswith('application/json') or raw.lstrip().startswith(b'{'):
        return json.loads(raw) or {}
    if ctype.startswith('multipart/'):
        msg = email.message_from_bytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + raw, policy=email.policy.HTTP)
        return {p.get_param('name', header='content-disposition'): p.get_payload(decode=True) if p.get_filename()
                else p.get_payload(decode=True).decode() for p in msg.iter_parts()}
    return dict(parse_qsl(raw.decode(), keep_blank_values=True))

class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        log('HTTP', self.headers.get('Host', '-'), fmt % args)

    def send(self, status, body, ctype='application/json; charset=utf-8', headers=()):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def html(self, path):
        self.send(200, f'<!DOCTYPE html><html><head><meta charset="utf-8"><title>{path}</title></head>'
                       f'<body><h1>{path}</h1></body></html>'.encode(), 'text/html; charset=utf-8')

    def handle_any(self):
        host = (self.headers.get('Host') or '').split(':')[0]
        url = urlsplit(self.path)
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        args = dict(parse_qsl(url.query, keep_blank_values=True))
        with LOCK:
            if host == 'www.streaming.example':
                if url.path == '/d/android':  # apk_url
                    log('APK', self.path, len(APK), 'bytes, md5', hashlib.md5(APK).hexdigest())
                    return self.send(200, APK, 'application/vnd.android.package-archive')
                return self.html(url.path)
            if host in ('img.streaming.example', 'image-beta.vendor.example'):  # the constants' image host; the app's built-in one before it has them
                uuid = url.path.strip('/')
                if uuid.startswith('video/'):  # each story video: placeholder.mp4 (10 s of one colour)
                    known = uuid[6:].removesuffix('.mp4') in DB['videos']
                    return self.send(200, VIDEO, 'video/mp4') if known else self.send(404, b'')
                return self.send(200, UPLOADS[uuid], 'image/jpeg') if uuid in UPLOADS else self.send(200, png(uuid), 'image/png')
            if host == 'tracker.streaming.example':
                return self.tracker(url.path, raw)
            if host == 'graph.qq.com':  # QQ union id for the access token the QQ SDK stand-in handed over
                t = args.get('access_token', '')
                return self.send(200, json.dumps(dict(client_id='stand-in', openid=t, unionid=t)).encode())
            if host != 'api.streaming.example':
                return self.send(404, b'')
            if url.path in HYBRID:
                return self.html(url.path)
            if url.path == '/stand-in/maintenance' and self.command == 'POST':  # the next <count> calls under <path> answer <code> (2)
                b = parse_body(self.headers, raw)
                MAINTENANCE[:] = [[b['path'], int(b.get('count', 1)), b.get('msg', ''), int(b.get('code', 2))]]
                return self.send(200, b'{"code":0}')
            if url.path == '/stand-in/constants' and self.command == 'POST':  # sets the given constants until the server stops
                DB['constants'].update(parse_body(self.headers, raw))
                log('CONSTANTS', json.dumps(DB['constants'], ensure_ascii=False))
                return self.send(200, b'{"code":0}')
            if url.path == '/stand-in/battery' and self.command == 'POST':  # a user's battery: a test's own call only (credits are paid for)
                b = parse_body(self.headers, raw)
                DB['users'][b['user']]['_battery'] = int(b['battery'])
                return self.send(200, b'{"code":0}')
            cookie = SimpleCookie(self.headers.get('Cookie', ''))
            ticket = cookie['token'].value if 'token' in cookie else ''
            me = DB['users'].get(TICKETS.get(ticket))
            for m in MAINTENANCE:
                if m[1] > 0 and url.path.startswith(m[0]):
                    m[1] -= 1
                    log('MAINTENANCE', self.command, url.path, 'code', m[3])
                    if m[3] == 101 and me:  # the account must bind a phone: from now on it has none, so the binding goes through
                        me['_mobile'] = ''
                    return self.send(200, json.dumps(dict(code=m[3], msg=m[2]), ensure_ascii=False).encode())
            if ticket and not me and not url.path.startswith('/v1/account/'):
                return self.send(200, b'{}', headers=[('X-Crucio-Ticket-Expire', '1')])
            for method, rx, fn in ROUTES:
                m = rx.match(url.path)
                if m and method == self.command:
                    try:
                        data = fn(Req(args, parse_body(self.headers, raw), me, ticket), *m.groups())
                        reply = dict(code=0, msg='') if data is None else dict(code=0, msg='', data=data)
                    except Api as e:
                        reply = dict(code=e.code, msg=e.msg)
                    except Exception:
                        log('ERROR', self.command, self.path, traceback.format_exc())
                        return self.send(500, b'')
                    if reply['code']:
                        log('REFUSED', self.command, url.path, 'code', reply['code'], reply['msg'])
                    return self.send(200, json.dumps(reply, ensure_ascii=False).encode())
            return self.send(404, json.dumps(dict(code=404, msg='no such endpoint')).encode())

    def tracker(self, path, raw):
        if path != '/app/a':
            return self.send(404, b'')
        if self.command == 'GET':  # what has arrived so far
            return self.send(200, json.dumps(EVENTS, ensure_ascii=False).encode())
        form = dict(parse_qsl(raw.decode(), keep_blank_values=True))
        data = form.get('data_list', '')
        text = gzip.decompress(base64.b64decode(data.replace(' ', '+'))).decode() if form.get('gzip') == '1' else data
        events = json.loads(text)
        EVENTS.extend(events if isinstance(events, list) else [events])
        for e in events if isinstance(events, list) else [events]:
            log('TRACK', json.dumps(e, ensure_ascii=False))
        return self.send(200, b'{"code":0}')

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = do_HEAD = handle_any

def watch(pid):
    """Ends the server when the process that started it (the build, or CI's script) has ended."""
    while True:
        time.sleep(1)
        try:
            os.kill(pid, 0)
        except OSError:
            log('starter gone, stopping')
            pidfile = os.path.join(HERE, 'run', 'server.pid')
            if os.path.exists(pidfile) and open(pidfile).read().strip() == str(os.getpid()):
                os.remove(pidfile)
            os._exit(0)

# The address the app's host names point at: the first one in the hosts file that the app is given.
ADDR = open(os.path.join(HERE, 'hosts')).read().split()[0]

def main():
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, 'cert.pem'), os.path.join(HERE, 'key.pem'))
    srv = ThreadingHTTPServer((ADDR, 443), Handler)
    srv.daemon_threads = True
    srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    if len(sys.argv) > 1:
        threading.Thread(target=watch, args=(int(sys.argv[1]),), daemon=True).start()
    log(f'stand-in server on https://{ADDR}:443 (data {len(DB["collections"])} collections, {len(DB["users"])} users)')
    srv.serve_forever()

if __name__ == '__main__':
    main()
