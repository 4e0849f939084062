/*
 * Keeps loaded profiles in two maps, one keyed by name and one by id, so either key finds the same
 * profile object.
 */
package MITI.sdk.profiles.impl;

import MITI.sdk.profiles.MIRProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * The loaded profiles, by name and by id.
 */
public class ProfileCollection
{
    private final Map<String, MIRProfile> profilesByName = new HashMap<>();
    private final Map<Integer, MIRProfile> profilesById = new HashMap<>();

    /**
     * Both maps are updated on each add, and a profile whose name or id is already present
     * replaces the earlier entry under that key only.
     */
    public void addProfile(MIRProfile profile) {
        profilesByName.put(profile.getName(), profile);
        profilesById.put(profile.getProfileId(), profile);
    }

    public MIRProfile getProfile(String profileName) {
        return profilesByName.get(profileName);
    }

    public MIRProfile getProfile(int profileId) {
        return profilesById.get(profileId);
    }

    /**
     * Returns a new array in hash-map order, not in the order the profiles were added; it is empty
     * when nothing was added.
     */
    public String[] getProfileNames() {
        return profilesByName.keySet().toArray(new String[0]);
    }
}
