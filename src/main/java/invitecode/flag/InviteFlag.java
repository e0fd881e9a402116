/*
 * Mutable holder for one enabled flag, set through the constructor.
 */
package invitecode.flag;

public class InviteFlag {
    public boolean enabled;

    public InviteFlag(boolean enabled){
        this.enabled = enabled;
    }
}
