/*
 * Describes an image on local storage by its file path, width and height.
 */
package live.kuaidian.tv.model.media;

public final class LocalImage {

    public LocalImage() {
    }

    public LocalImage(String filePath, int width, int height) {
        this.filePath = filePath;
        this.width = width;
        this.height = height;
    }

    public int width;
    public int height;
    public String filePath;

    /**
     * Builds a debug string labelled LocalImageBean that lists height before width, e.g.
     * LocalImageBean{height=480, width=640, filePath='/a.jpg'}.
     */
    @Override
    public final String toString() {
        return "LocalImageBean{" +
                "height=" + height +
                ", width=" + width +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
