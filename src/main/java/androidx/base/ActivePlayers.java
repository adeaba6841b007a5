package androidx.base;

import java.util.HashSet;
import java.util.Set;

/** The players created and not yet released; guarded by the class lock. */
public final class ActivePlayers {
    public static final Set<ActivePlayer> players = new HashSet<>();
}
