/* Stand-in for AndroidX Activity's result contracts: 0 several permissions (a Map of permission
   to Boolean), 1 one permission (a Boolean), 2 an activity for result (an ActivityResult). */
package contracts;

public final class ResultContract {
    public final int kind;

    public ResultContract(int kind) {
        this.kind = kind;
    }
}
