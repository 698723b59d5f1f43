/*
 * Decodes packets exchanged with the wireless remote controller. The RCParamParser base reads the
 * command id, length and payload through the header hooks, then dispatchCommand routes each
 * command: device versions, 2.4G and 5.8G link statistics and decode settings go to the
 * IRCProtocolListener, OSD packets are queued on a lazily made OSDParser, and command 0x2F
 * triggers a one-time ProtocolTask. Only the decode-config command returns a reply packet, and
 * release resets the first-command flag and drops the listeners.
 */
package com.selrevio.imagetransmission.contract.parser;

import android.content.Context;

import com.selrevio.imagetransmission.contract.protocol.IRCProtocolListener;
import com.selrevio.imagetransmission.contract.protocol.Param24G;
import com.selrevio.imagetransmission.contract.protocol.Param58G;
import com.selrevio.imagetransmission.contract.protocol.osd.IOSDInfoListener;
import com.selrevio.imagetransmission.decoder.DecodeConfig;
import com.selrevio.imagetransmission.log.Logcat;
import support.ByteUtils;
import remote.protocol.BaseRCProtocol;
import remote.protocol.DeviceInfo;
import remote.protocol.Message2;
import remote.protocol.ProtocolTask;

/**
 * 和无线遥控器进行协议交互时的协议解析
 */
public class WirelessRCParser extends RCParamParser {
    private static final String TAG = "WirelessRCParser";

    private IRCProtocolListener protocolListener;
    private IOSDInfoListener osdListener;
    private ProtocolTask commandListener;
    private OSDParser osdParser;
    /**
     * Stays true after the first 0x2F command until release, so the command listener runs once per
     * session.
     */
    private boolean firstCommandReceived = false;
    /**
     * Reused across decode-config packets, so a field missing from a shorter payload keeps its
     * previous value.
     */
    private DecodeConfig decodeConfig;

    public WirelessRCParser(Context context) {
        super(context);
        firstCommandReceived = false;
    }

    /**
     * The payload holds up to four 4-byte groups, one version each; a group is read only when the
     * payload reaches its end, so a 10-byte payload yields two versions and leaves the rest unset.
     */
    private void parseDeviceInfo(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        int len = data.length;
        DeviceInfo deviceInfo = new DeviceInfo();
        //rcu version number
        if (len >= 4) {
            // Bytes are printed as unsigned numbers from most to least significant within the
            // group, e.g. data[0]=3, data[1]=2, data[2]=1 gives "1.2.3"; the fourth byte of the
            // group is not read.
            String rcuVersion = (0xFF & data[2]) + "." + (0xFF & data[1]) + "." + (0xFF & data[0]);
            deviceInfo.setRcuVersion(rcuVersion);
        }
        //air platform version number
        if (len >= 8) {
            String airVersion = (0xFF & data[6]) + "." + (0xFF & data[5]) + "." + (0xFF & data[4]);
            deviceInfo.setSkyEndVersion(airVersion);
        }
        //rcu image transmission version number
        if (len >= 12) {
            String rcuImgTransVersion = (0xFF & data[10]) + "." + (0xFF & data[9]) + "." + (0xFF & data[8]);
            deviceInfo.setRcuImageTransVersion(rcuImgTransVersion);
        }
        //air platform image transmission version number
        if (len >= 16) {
            String zynqVersion = (0xFF & data[14]) + "." + (0xFF & data[13]) + "." + (0xFF & data[12]);
            deviceInfo.setSkyEndImageTransVersion(zynqVersion);
        }
        // Without a listener the parsed info is discarded and only a warning is logged.
        if (protocolListener != null) {
            protocolListener.onDeviceInfo(deviceInfo);
        } else {
            Logcat.w(TAG, "mProtocolListener == null!!!");
        }
    }

    /**
     * Reads up to seven little-endian 32-bit fields; fewer than 4 bytes gives nothing, and each
     * later field is set only when the payload covers all its 4 bytes, so a 10-byte payload sets
     * frequency and loss rate only.
     */
    private void parse24GParam(byte[] data) {
        if (null == data || data.length < 4) {
            return;
        }

        int len = data.length;

        Param24G param24G = new Param24G();
        // Bytes 0x10, 0x27, 0x00, 0x00 combine to 0x2710 = 10000; a top byte of 0x80 or more makes
        // the result negative because it is a signed 32-bit int.
        int frequency = (0xFF & data[0]) |
                ((0xFF & data[1]) << 8 & 0xFF00) |
                ((0xFF & data[2]) << 16 & 0xFF0000) |
                ((0xFF & data[3]) << 24 & 0xFF000000);
        param24G.setFrequency(frequency);

        if (len >= 8) {
            int loseRate = (0xFF & data[4]) |
                    ((0xFF & data[5]) << 8 & 0xFF00) |
                    ((0xFF & data[6]) << 16 & 0xFF0000) |
                    ((0xFF & data[7]) << 24 & 0xFF000000);
            param24G.setLossRate(loseRate);
        }

        if (len >= 12) {
            int validPackage = (0xFF & data[8]) |
                    ((0xFF & data[9]) << 8 & 0xFF00) |
                    ((0xFF & data[10]) << 16 & 0xFF0000) |
                    ((0xFF & data[11]) << 24 & 0xFF000000);
            param24G.setValidPkg(validPackage);
        }

        if (len >= 16) {
            int validPkgRate = (0xFF & data[12]) |
                    ((0xFF & data[13]) << 8 & 0xFF00) |
                    ((0xFF & data[14]) << 16 & 0xFF0000) |
                    ((0xFF & data[15]) << 24 & 0xFF000000);
            param24G.setValidPkgRate(validPkgRate);
        }

        if (len >= 20) {
            int uploadRate = (0xFF & data[16]) |
                    ((0xFF & data[17]) << 8 & 0xFF00) |
                    ((0xFF & data[18]) << 16 & 0xFF0000) |
                    ((0xFF & data[19]) << 24 & 0xFF000000);
            param24G.setUpload(uploadRate);
        }

        if (len >= 24) {
            int downloadRate = (0xFF & data[20]) |
                    ((0xFF & data[21]) << 8 & 0xFF00) |
                    ((0xFF & data[22]) << 16 & 0xFF0000) |
                    ((0xFF & data[23]) << 24 & 0xFF000000);
            param24G.setDownload(downloadRate);
        }

        if (len >= 28) {
            int videodownloadRate = (0xFF & data[24]) |
                    ((0xFF & data[25]) << 8 & 0xFF00) |
                    ((0xFF & data[26]) << 16 & 0xFF0000) |
                    ((0xFF & data[27]) << 24 & 0xFF000000);
            param24G.setVideoDownload(videodownloadRate);
        }


        // Unlike parseDeviceInfo and parse58GParam, a missing listener drops the result here
        // without a warning.
        if (protocolListener != null) {
            protocolListener.onParam24G(param24G);
        }
    }

    /**
     * Same layout rules as parse24GParam, with up to nine little-endian 32-bit fields, so all are
     * set only when the payload has at least 36 bytes.
     */
    private void parse58GParam(byte[] data) {
        if (null == data || data.length < 4) {
            return;
        }

        int len = data.length;

        Param58G param58G = new Param58G();
        int uplinkCooperation = (0xFF & data[0]) |
                ((0xFF & data[1]) << 8 & 0xFF00) |
                ((0xFF & data[2]) << 16 & 0xFF0000) |
                ((0xFF & data[3]) << 24 & 0xFF000000);
        param58G.setSignal(uplinkCooperation);

        if (len >= 8) {
            int delayTime = (0xFF & data[4]) |
                    ((0xFF & data[5]) << 8 & 0xFF00) |
                    ((0xFF & data[6]) << 16 & 0xFF0000) |
                    ((0xFF & data[7]) << 24 & 0xFF000000);
            param58G.setDelayTime(delayTime);
        }

        if (len >= 12) {
            int upstream = (0xFF & data[8]) |
                    ((0xFF & data[9]) << 8 & 0xFF00) |
                    ((0xFF & data[10]) << 16 & 0xFF0000) |
                    ((0xFF & data[11]) << 24 & 0xFF000000);
            param58G.setUpstreamAmount(upstream);
        }

        if (len >= 16) {
            int downstream = (0xFF & data[12]) |
                    ((0xFF & data[13]) << 8 & 0xFF00) |
                    ((0xFF & data[14]) << 16 & 0xFF0000) |
                    ((0xFF & data[15]) << 24 & 0xFF000000);
            param58G.setDownStreamAmount(downstream);
        }

        if (len >= 20) {
            int uploadRate = (0xFF & data[16]) |
                    ((0xFF & data[17]) << 8 & 0xFF00) |
                    ((0xFF & data[18]) << 16 & 0xFF0000) |
                    ((0xFF & data[19]) << 24 & 0xFF000000);
            param58G.setUpstreamBandWidth(uploadRate);
        }

        if (len >= 24) {
            int downloadRate = (0xFF & data[20]) |
                    ((0xFF & data[21]) << 8 & 0xFF00) |
                    ((0xFF & data[22]) << 16 & 0xFF0000) |
                    ((0xFF & data[23]) << 24 & 0xFF000000);
            param58G.setDownstreamBandWidth(downloadRate);
        }

        if (len >= 28) {
            int signalStrength = (0xFF & data[24]) |
                    ((0xFF & data[25]) << 8 & 0xFF00) |
                    ((0xFF & data[26]) << 16 & 0xFF0000) |
                    ((0xFF & data[27]) << 24 & 0xFF000000);
            param58G.setSignalStrength(signalStrength);
        }

        if (len >= 32) {
            int frequency = (0xFF & data[28]) |
                    ((0xFF & data[29]) << 8 & 0xFF00) |
                    ((0xFF & data[30]) << 16 & 0xFF0000) |
                    ((0xFF & data[31]) << 24 & 0xFF000000);
            param58G.setFrequency(frequency);
        }

        if (len >= 36) {
            int channel = (0xFF & data[32]) |
                    ((0xFF & data[33]) << 8 & 0xFF00) |
                    ((0xFF & data[34]) << 16 & 0xFF0000) |
                    ((0xFF & data[35]) << 24 & 0xFF000000);
            param58G.setChannel(channel);
        }

        if (protocolListener != null) {
            protocolListener.onParam58G(param58G);
        } else {
            Logcat.w(TAG, "mProtocolListener == null!!!");
        }
    }

    /**
     * Reads four little-endian 16-bit rates scaled by 1/100 and five unsigned single-byte cache
     * values, each only if the payload is long enough, e.g. bytes 0x96, 0x00 give 150, stored as
     * 1.5f. An empty array still notifies the listener and sends a reply; only null returns
     * nothing.
     */
    private Message2 parseDecodeConfig(byte[] data) {
        if (data == null) {
            return null;
        }

        if (null == decodeConfig) {
            decodeConfig = new DecodeConfig();
        }

        int len = data.length;
        if (len >= 2) {
            int value = (0xFF & data[0]) |
                    ((0xFF & data[1]) << 8 & 0xFF00);
            decodeConfig.setDecodeRate1(value / 100.0f);
        }
        if (len >= 4) {
            int value = (0xFF & data[2]) |
                    ((0xFF & data[3]) << 8 & 0xFF00);
            decodeConfig.setDecodeRate2(value / 100.0f);
        }
        if (len >= 6) {
            int value = (0xFF & data[4]) |
                    ((0xFF & data[5]) << 8 & 0xFF00);
            decodeConfig.setDecodeRate3(value / 100.0f);
        }
        if (len >= 8) {
            int value = (0xFF & data[6]) |
                    ((0xFF & data[7]) << 8 & 0xFF00);
            decodeConfig.setDecodeRate4(value / 100.0f);
        }

        if (len >= 9) {
            int value = 0xFF & data[8];
            decodeConfig.setCacheL1(value);
        }
        if (len >= 10) {
            int value = 0xFF & data[9];
            decodeConfig.setCacheL2(value);
        }
        if (len >= 11) {
            int value = 0xFF & data[10];
            decodeConfig.setCacheL3(value);
        }
        if (len >= 12) {
            int value = 0xFF & data[11];
            decodeConfig.setCacheL4(value);
        }
        if (len >= 13) {
            int value = 0xFF & data[12];
            decodeConfig.setCacheL5(value);
        }
        Logcat.d(TAG, "parseDecodeConfig, mDecodeConfig: " + decodeConfig);

        if (protocolListener != null) {
            protocolListener.onDecodeConfig(decodeConfig);
        }

        //返回响应包
        BaseRCProtocol protocol = (BaseRCProtocol) mWrapper.nextPacket();
        // A reply is built for every non-null payload; mWrapper must have been set through
        // setWrapper, and the result of nextPacket is cast to BaseRCProtocol before
        // makeGotoCommand wraps it.
        return BaseRCProtocol.makeGotoCommand(protocol);
    }

    /**
     * The task runs only for the first 0x2F since construction or release; the flag is set even
     * without a listener, so a listener added afterwards is not run until after the next release.
     */
    private void notifyFirstCommand(byte[] data) {
        if (!firstCommandReceived) {
            if (commandListener != null) {
                commandListener.execute();
            }
        }
        firstCommandReceived = true;
    }

    @Override
    protected Message2 dispatchCommand(int command, byte[] data) {
        // Only 0x2B returns a message, its reply packet; every other command, including unknown
        // ones, returns null.
        switch (command) {
            case 0x48:
                parseDeviceInfo(data);
                break;
            case 0x2B:
                return parseDecodeConfig(data);
            case 0x82:
                parse24GParam(data);
                break;
            case 0x83:
                parse58GParam(data);
                break;

            case 0x2F:
                notifyFirstCommand(data);
                break;

            case 0x8A://OSD包
                // The OSD parser is built on the first OSD packet and picks up any listener stored
                // before it existed; later packets reuse it.
                if (null == osdParser) {
                    osdParser = new OSDParser();
                    if (osdListener != null) {
                        osdParser.setListener(osdListener);
                    }
                }
                osdParser.enqueue(data);
                break;
        }
        return null;
    }


    public void setCommandListener(ProtocolTask commandListener) {
        this.commandListener = commandListener;
    }

    /**
     * Same long-header layout as CameraRCParser: command id at byte 9, payload from byte 14, and a
     * little-endian 16-bit length in bytes 5 and 6.
     */
    @Override
    protected int getCmdId(byte[] data) {
        return 0xFF & data[9];
    }

    @Override
    protected byte[] getProtocolData(byte[] data, int total) {
        return ByteUtils.copyRange(data, 14, total);
    }

    @Override
    protected int gteProtocolDataLen(byte[] data) {
        return (0xFF & data[5]) |
                ((0xFF & data[6]) << 8 & 0xFF00);
    }

    /**
     * set osd listener while parsing osd info
     *
     * @param listener : osd listener
     */
    public void setOSDInfoListener(IOSDInfoListener listener) {
        // Before the OSD parser exists the listener is held for creation time; afterwards it goes
        // straight to the parser and the stored field is left unchanged.
        if (null == osdParser) {
            this.osdListener = listener;
        } else {
            osdParser.setListener(listener);
        }
    }

    @Override
    public void release() {
        // decodeConfig is not cleared, so the next decode-config packet starts from the previous
        // values.
        super.release();
        firstCommandReceived = false;
        protocolListener = null;
        commandListener = null;
        if (osdParser != null) {
            osdParser.release();
        }
        osdListener = null;
    }

    /**
     * set rc protocol listener while parsing 24G or 58G parameter or RC info
     *
     * @param listener : rc protocol listener
     */
    public void setRCProtocolListener(IRCProtocolListener listener) {
        this.protocolListener = listener;
    }


}
