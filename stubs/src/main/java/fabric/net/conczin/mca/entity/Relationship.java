// Stand-in for MCA's relationships of a villager: whom it is promised, engaged or married to.
package fabric.net.conczin.mca.entity;

import java.util.Optional;
import java.util.UUID;

public class Relationship {
    private State state = State.SINGLE;
    private UUID partner;

    public boolean isPromisedTo(UUID uuid) {
        return state == State.PROMISED && uuid.equals(partner);
    }

    public boolean isEngagedWith(UUID uuid) {
        return state == State.ENGAGED && uuid.equals(partner);
    }

    public boolean isMarriedTo(UUID uuid) {
        return state == State.MARRIED && uuid.equals(partner);
    }

    public Optional<UUID> getPartnerUUID() {
        return Optional.ofNullable(partner);
    }

    /** Host side: binds the villager to a partner, or frees it with SINGLE. */
    public void bind(State state, UUID partner) {
        this.state = state;
        this.partner = state == State.SINGLE ? null : partner;
    }

    public enum State {
        SINGLE, PROMISED, ENGAGED, MARRIED
    }
}
