package com.quavilor.model;

import com.parse.ParseObject;

/**
 * Told when a profile is picked from the profile selection list.
 */
public interface ProfileSelectionListener {

    void onAdd(ParseObject pObject);
}
