/*
 * Immutable value holding a persistence-for-testing flag, a user-presence grace period and a
 * user-presence switch, with equality, hashing and text form built from all three fields. Two
 * policies with the same three values are equal and hash alike, so one can serve as a map key or
 * set member.
 */
package app.auth.request;

public final class DefaultSecurityPolicy {
    public final boolean persistenceDisabledForTesting;
    public final int     userPresenceGracePeriod;
    public final boolean userPresenceDisabled;

    /**
     * Arguments come in a different order from the fields: grace period first, then the two flags.
     */
    public DefaultSecurityPolicy(int userPresenceGracePeriod, boolean persistenceDisabledForTesting, boolean userPresenceDisabled) {
        this.persistenceDisabledForTesting = persistenceDisabledForTesting;
        this.userPresenceGracePeriod = userPresenceGracePeriod;
        this.userPresenceDisabled = userPresenceDisabled;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false here.
        if (!(object instanceof DefaultSecurityPolicy)) {
            return false;
        }

        DefaultSecurityPolicy that = (DefaultSecurityPolicy) object;

        if (this.persistenceDisabledForTesting != that.persistenceDisabledForTesting) return false;
        if (this.userPresenceGracePeriod != that.userPresenceGracePeriod) return false;
        return this.userPresenceDisabled == that.userPresenceDisabled;
    }

    @Override
    public int hashCode() {
        // Fields are folded in order with multiplier 31; e.g. (true, 30, false) gives 1*31=31,
        // +30=61, *31=1891, +0=1891.
        int byte1 = (this.persistenceDisabledForTesting) ? 1 : 0;
        byte1 *= 31;
        byte1 += Integer.hashCode(userPresenceGracePeriod);
        byte1 *= 31;
        byte1 += (this.userPresenceDisabled) ? 1 : 0;
        return byte1;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DefaultSecurityPolicy(persistenceDisabledForTesting=");
        sb.append(this.persistenceDisabledForTesting);
        sb.append(", userPresenceGracePeriod=");
        sb.append(this.userPresenceGracePeriod);
        sb.append(", userPresenceDisabled=");
        sb.append(this.userPresenceDisabled);
        sb.append(')');
        return sb.toString();
    }
}
