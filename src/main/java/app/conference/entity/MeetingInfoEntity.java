package app.conference.entity;

import java.util.LinkedHashMap;

/**
 * The room information the engine syncs: its members keyed by user id, in join order.
 */
public class MeetingInfoEntity {
    public LinkedHashMap<String, UserEntity> members = new LinkedHashMap<>();

    public LinkedHashMap<String, UserEntity> getMembers() {
        return members;
    }
}
