package app.analytics;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Consent given as a GPP string and the ids of its sections.
 */
public class GppConsent extends ConsentData {
    public final String gpp;
    public final Set<Integer> sectionIds;

    public GppConsent(String gpp, Set<Integer> sectionIds) {
        this.gpp = gpp;
        // Copies the ids, so later changes to the caller's set are not seen; a null set throws.
        this.sectionIds = Collections.unmodifiableSet(new HashSet<>(sectionIds));
    }
}
