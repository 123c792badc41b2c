/*
 * Holds a region's name and code with a mutable selected flag, all three set by the one
 * constructor.
 */
package live.kuaidian.tv.model.user.region;

public final class RegionTag {

    public String name;

    public String code;

    public boolean isSelected;

    public RegionTag(String name, String code, boolean isSelected) {
        this.name = name;
        this.code = code;
        this.isSelected = isSelected;
    }
}
