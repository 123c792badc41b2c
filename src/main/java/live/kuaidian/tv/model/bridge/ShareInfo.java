/*
 * Plain bean holding share content: a type, a title, a description, a link and an extra string,
 * read and written only through its getters and setters. It has no JSONField annotations, so any
 * fastjson mapping goes through the accessor names.
 */
package live.kuaidian.tv.model.bridge;

public class ShareInfo {

    private String type;

    private String title;

    private String desc;

    private String link;

    private String extra;


    public ShareInfo() {
    }

    /**
     * Fills only title, desc and link; type and extra stay null until their setters are called.
     */
    public ShareInfo(String title, String desc, String link) {
        this.title = title;
        this.desc = desc;
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
