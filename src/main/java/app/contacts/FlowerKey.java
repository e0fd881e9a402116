package app.contacts;

/**
 * Identifies a user's flower count by uid and puid; two keys are equal when both ids are.
 */
public class FlowerKey {

    public final String uid;
    public final String puid;

    public FlowerKey(String uid, String puid) {
        this.uid = uid;
        this.puid = puid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FlowerKey)) {
            return false;
        }
        FlowerKey other = (FlowerKey) o;
        return (uid == null ? other.uid == null : uid.equals(other.uid))
                && (puid == null ? other.puid == null : puid.equals(other.puid));
    }

    @Override
    public int hashCode() {
        return 31 * (uid == null ? 0 : uid.hashCode()) + (puid == null ? 0 : puid.hashCode());
    }
}
