package device.protocol;

/** The version record, with the id of the mission the drone holds. */
public class MissionInfo extends VersionRecord {
    /**
     * ProtocolDevice passes this to onPdtReceived as the product number.
     */
    public String missionId;
}
