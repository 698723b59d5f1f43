package com.qx.wz.pop.rpc.result;

import com.qx.wz.pop.rpc.dto.Track;

import java.util.Map;

/**
 * 差分跟踪结果结构.
 *
 */
public class TrackResult extends Result<Track> {
	/**
	 * 埋点信息，以id为键
	 */
	Map<Long, Track> trackMap;

    /**
     * constructor of the Result.
     */
    public TrackResult() {
        // This and the next three constructors fill the single-track data slot of Result. trackMap
        // stays null for all of them.
        super();
    }

    /**
     * constructor.
     *
     * @param resultCode    resultCode
     * @param resultMessage resultMessage
     */
    public TrackResult(int resultCode, String resultMessage) {
        super(resultCode, resultMessage);
    }

    /**
     * constructor.
     *
     * @param resultCode resultCode
     * @param resultMessage resultMessage
     * @param data          data
     */
    public TrackResult(int resultCode, String resultMessage, Track data) {
        super(resultCode, resultMessage, data);
    }

    /**
     * constructor.
     *
     * @param data data
     */
    public TrackResult(Track data) {
        super(data);
    }

	/**
	 * constructor.
	 *
	 * @param trackMap 埋点信息<id：埋点>
     */
	public TrackResult(Map<Long, Track> trackMap) {
		// The implicit super() runs first, so code and message take Result defaults. The map is
		// stored as the same reference, not copied.
		this.trackMap = trackMap;
	}

	/**
	 * 获取埋点信息
	 *
	 * @return 埋点信息<id：埋点>
     */

	public Map<Long, Track> getTrackMap() {
		// Returns null unless a map was supplied through the map constructor or the setter.
		return trackMap;
	}

	/**
	 * 设置埋点信息
	 *
	 * @param trackMap 埋点信息<id：埋点>
     */
	public void setTrackMap(Map<Long, Track> trackMap) {
		this.trackMap = trackMap;
	}
}
