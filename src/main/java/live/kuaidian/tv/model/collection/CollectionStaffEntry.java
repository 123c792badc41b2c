/*
 * Groups a label string with a StaffMember and a UserProfile; the fields are public and may be set
 * directly or through the three-argument constructor.
 */
package live.kuaidian.tv.model.collection;

import live.kuaidian.tv.model.collection.staff.StaffMember;
import live.kuaidian.tv.model.config2.UserProfile;

public class CollectionStaffEntry {

    public String label;

    public StaffMember member;

    public UserProfile user;

    public CollectionStaffEntry() {
    }

    public CollectionStaffEntry(String label, StaffMember member, UserProfile user) {
        this.label = label;
        this.member = member;
        this.user = user;
    }

}
