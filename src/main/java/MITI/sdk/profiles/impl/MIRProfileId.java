package MITI.sdk.profiles.impl;

/**
 * Packs a profile id and the id of an entity in that profile into one entity id.
 */
public class MIRProfileId
{
    /**
     * Returns the packed id. An id that is already packed is returned as it is.
     */
    public static int getId(int profileId, int entityId) {
        return getProfileId(entityId) != 0 ? entityId : profileId << 16 | entityId;
    }

    /**
     * Returns the profile id of a packed id: 0 for a meta class id, the entity id in the system profiles.
     */
    public static int getProfileId(int id) {
        return id >>> 16;
    }
}
