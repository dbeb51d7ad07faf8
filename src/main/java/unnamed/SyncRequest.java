/*
 * Pairs a request code with an optional command value and a sent flag; two requests are equal when
 * their codes match and their values are both null or equal by Command2.equals.
 */
package unnamed;

public class SyncRequest {
    public byte code;
    public Command2 value;
    public boolean sent = false;

    public SyncRequest(byte code) {
        this.code = code;
    }

    public boolean equals(Object o) {
        SyncRequest bk = (SyncRequest) o;

        if (this.code != bk.code) {
            return false;
        }

        if ((this.value == null) && (bk.value == null)) {
            return true;
        }

        if (((this.value != null) && (bk.value == null)) ||
                ((this.value == null) && (bk.value != null))) {
            return false;
        }

        return this.value.equals(bk.value);
    }
}
