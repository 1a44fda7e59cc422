// Stand-in for the Google Cast SDK's SessionManager (play-services-cast-framework), which is not
// served here. No cast device is ever discovered, so a session exists only after a test calls
// startSession(); listeners then hear of it as they would of a device the user picked.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession = null;

    SessionManager() {
    }

    /** Only CastSession sessions exist here, so a listener for any other type hears nothing. */
    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener != null && sessionClass.isAssignableFrom(CastSession.class) && !listeners.contains(listener))
            listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * For tests: connects to a cast device as if the user had picked one from the cast button, and
     * returns the new session.
     */
    public CastSession startSession() {
        CastSession session = new CastSession(UUID.randomUUID().toString());
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners))
            listener.onSessionStarting(session);
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners))
            listener.onSessionStarted(session, session.getSessionId());
        return session;
    }
}
