/*
 * Keeps cookies in memory, grouped by domain and keyed by name plus domain, and mirrors each one
 * to SharedPreferences under domain|name so they survive restarts. The constructor reloads every
 * stored entry, and saving writes both copies. A request pulls cookies whose domain equals the
 * host or is a parent of it. Expired cookies stay stored until a request touches them, then are
 * removed from both stores. Stored strings pass through encodeValue and decodeValue, which
 * subclasses can override as a matching pair.
 */
package li.etc.skyhttpclient.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieJar
        implements CookieJar {

    private final SharedPreferences prefs;
    /**
     * Outer map is a plain HashMap; reads and writes happen in synchronized methods.
     */
    private final Map<String, ConcurrentHashMap<String, Cookie>> cookiesByDomain;

    public PersistentCookieJar(Context context) {
        this.cookiesByDomain = new HashMap<>();
        this.prefs = context.getSharedPreferences("cookieJar", Context.MODE_PRIVATE);
        this.loadPersisted();
    }

    private void loadPersisted() {
        for (Map.Entry<String, ?> cookieKey : this.prefs.getAll().entrySet()) {
            // The part before the first '|' is the domain; for example, api.example.org|sid gives
            // api.example.org.
            String domain = cookieKey.getKey().split("\\|", 2)[0];
            Cookie cookie = CookieSerializer.fromJson(decodeValue((String) cookieKey.getValue()));
            // Entries whose JSON cannot be parsed are skipped.
            if (cookie != null) {
                putCookie(domain, cookie);
            }
        }
    }

    private void putCookie(String domain, Cookie cookie) {
        // Cookies with an empty domain are not stored in memory.
        if (!(TextUtils.isEmpty(domain) || cookie == null)) {
            Map<String, Cookie> cookiesTarget = this.cookiesByDomain.get(domain);
            if (cookiesTarget == null) {
                cookiesTarget = new ConcurrentHashMap<>();
                this.cookiesByDomain.put(domain, (ConcurrentHashMap<String, Cookie>) cookiesTarget);
            }
            // Equal keys mean equal name and domain, so a newer cookie replaces the older one.
            String cookieKey = cookieKey(cookie);
            cookiesTarget.remove(cookieKey);
            cookiesTarget.put(cookieKey, cookie);
        }
    }

    public final synchronized void saveCookie(Cookie cookie) {
        persistCookie(cookie);
    }

    private synchronized void persistCookie(Cookie cookie) {
        if (cookie != null && !TextUtils.isEmpty(cookie.domain())) {
            putCookie(cookie.domain(), cookie);
            SharedPreferences.Editor prefsWriter = this.prefs.edit();
            // The preferences key differs from the in-memory key; deleteCookie rebuilds the same
            // domain|name string to remove the entry.
            prefsWriter.putString(cookie.domain() + '|' + cookie.name(),
                    encodeValue(CookieSerializer.toJson(cookie)));
            // apply writes to disk in the background, so the in-memory map is already updated
            // before the write finishes.
            prefsWriter.apply();
        }
    }

    /**
     * Plain concatenation; for example, sid and example.org give sidexample.org.
     */
    private static String cookieKey(Cookie cookie) {
        return cookie.name() + cookie.domain();
    }

    private synchronized void removeCookie(Cookie cookie) {
        deleteCookie(cookie);
    }

    private synchronized void deleteCookie(Cookie cookie) {
        if (cookie != null && !TextUtils.isEmpty(cookie.domain())) {
            ConcurrentHashMap<String, Cookie> cookiesTarget = this.cookiesByDomain.get(cookie.domain());
            if (cookiesTarget != null && !cookiesTarget.isEmpty()) {
                cookiesTarget.remove(cookieKey(cookie));
            }
            SharedPreferences.Editor prefsWriter = this.prefs.edit();
            prefsWriter.remove(cookie.domain() + '|' + cookie.name());
            prefsWriter.apply();
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public final synchronized boolean clearAll() {
        this.cookiesByDomain.clear();
        this.prefs.edit().clear().apply();
        return true;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each cookie is saved under its own lock, so a batch is not applied as one step. Expiry
        // is not checked here.
        for (Cookie cookie : cookies) {
            saveCookie(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        Map<String, Cookie> targetCookies = new ConcurrentHashMap<>();

        for (String domain : this.cookiesByDomain.keySet()) {
            String targetHost = url.host();
            // The leading dot keeps badexample.org from matching domain example.org, while
            // api.example.org does match.
            boolean hostMatched = (targetHost.equals(domain) || targetHost.endsWith('.' + domain));

            if (hostMatched) {
                ConcurrentHashMap<String, Cookie> cookiesSource = this.cookiesByDomain.get(domain);
                if (cookiesSource != null && !cookiesSource.isEmpty()) {
                    targetCookies.putAll(cookiesSource);
                }
            }
        }
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, Cookie> entry : targetCookies.entrySet()) {
            Cookie cookie = entry.getValue();
            // Expired cookies are deleted from memory and preferences instead of being returned.
            // removeCookie re-enters this object's lock, which Java allows.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                removeCookie(cookie);
            } else if (cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    /**
     * Must undo encodeValue; otherwise stored cookies fail to parse on load and are skipped.
     */
    protected String decodeValue(String encoded) {
        return encoded;
    }

    protected String encodeValue(String value) {
        return value;
    }
}
