package ifs.ra;

import ifs.ra.activities.MainActivity;

/** The reception end tests' way in for the advisors whose settings open gated jobs (see ReceptionSupport for asesor). */
public final class ReceptionEndSupport {

    private ReceptionEndSupport() {
    }

    /** As ReceptionSupport.newReception, for another advisor: a new plate registered through Pedirdatos. */
    public static MainActivity newReception(String user, String password, String plate) {
        return ReceptionSupport.newReception(user, password, plate);
    }

    /** Logs in, finds a known plate in the agenda and starts its new reception with the agenda's new button. */
    public static MainActivity existingReception(String user, String password, String plate) {
        return ReceptionSupport.receptionFor(user, password, plate, () -> { });
    }
}
