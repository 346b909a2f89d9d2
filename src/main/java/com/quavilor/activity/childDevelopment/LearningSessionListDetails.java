/*
 * Plain holder that pairs a LearningSession with an OnlineLearningSession and a boolean state
 * flag, exposed through getters and setters with no checks.
 */
package com.quavilor.activity.childDevelopment;

import com.quavilor.model.LearningSession;
import com.quavilor.model.OnlineLearningSession;

public class LearningSessionListDetails {

    LearningSession learningSession;
    /**
     * Starts false until setLearningSessionState is called; the two session fields start null.
     */
    boolean learningSessionState;
    OnlineLearningSession onlineLearningSession;


    public void setLearningSessionObject(LearningSession pLearningSession) {
        learningSession = pLearningSession;
    }

    public LearningSession getLearningSessionObject() {
        return learningSession;
    }

    public void setLearningSessionState(boolean pLearningSessionState) {
        learningSessionState = pLearningSessionState;
    }

    public boolean getLearningSessionState() {
        return learningSessionState;
    }

    public OnlineLearningSession getOnlineLearningSession() {
        return onlineLearningSession;
    }

    public void setOnlineLearningSession(OnlineLearningSession onlineLearningSession) {
        this.onlineLearningSession = onlineLearningSession;
    }
}
