/*
 * Splits each controller packet into a command id and payload, then routes the payload by id. Two
 * link-status layouts become Param24G and Param58G for the protocol listener. A
 * decode-configuration payload fills a DecodeConfig and yields a reply message, and three video
 * commands feed the decoder. Commands 0x24 and 0x2d pass payloads through RtpParser, whose frame
 * callback hands frames to a DecoderWrapper, while 0x28 queues each payload by index into a
 * SimpleDecoderWrapper. Until a configuration payload arrives, each video command applies its own
 * default buffer and rate values. parse is synchronized, so packets are handled one at a time.
 */
package com.selrevio.imagetransmission.contract.parser;

import android.content.Context;

import com.selrevio.imagetransmission.contract.protocol.IRCProtocolListener;
import com.selrevio.imagetransmission.contract.protocol.Param24G;
import com.selrevio.imagetransmission.contract.protocol.Param58G;
import com.selrevio.imagetransmission.decoder.BaseDecoderWrapper;
import com.selrevio.imagetransmission.decoder.DecodeConfig;
import com.selrevio.imagetransmission.decoder.DecoderWrapper;
import com.selrevio.imagetransmission.decoder.SimpleDecoderWrapper;
import com.selrevio.imagetransmission.decoder.VideoDecoder;
import com.selrevio.imagetransmission.log.Logcat;

import remote.protocol.BaseRCProtocol;
import remote.protocol.Message2;

/**
 * describe the base parser for RC protocol
 * to parse RC param and decode stream
 */
public abstract class BaseRCParser extends RCDecoderParser {
    private static final String TAG = "BaseRCParser";
    /**
     * Created by the first video command and then kept, so whichever of 0x24, 0x2d or 0x28 arrives
     * first fixes whether frames go through DecoderWrapper or SimpleDecoderWrapper.
     */
    private BaseDecoderWrapper mDecoderWrapper;
    private IRCProtocolListener mProtocolListener = null;

    /**
     * Set only by parseDecodeConfig; once true, video commands stop overwriting mDecodeConfig with
     * their defaults.
     */
    private boolean mGotConfig = false;
    /**
     * Passed only to DecoderWrapper; the constructor always replaces this initial value.
     */
    private int mConnectionType = 1;
    private DecodeConfig mDecodeConfig;
    private RtpParser mRtpParser;
    /**
     * Runs for each frame RtpParser reassembles; parse creates mDecoderWrapper before it creates
     * mRtpParser, so the wrapper is set when this fires.
     */
    private RtpParser.OnFrameListener mOnFrameListener = new RtpParser.OnFrameListener() {
        @Override
        public void onFrame(byte[] data, int count) {
            mDecoderWrapper.decodeFrame(data, count);
        }
    };

    public BaseRCParser(Context context, int connectionType) {
        super(context);
        mConnectionType = connectionType;
        mGotConfig = false;
    }

    /**
     * Reads up to seven little-endian 32-bit ints in order: frequency, loss rate, valid packets,
     * valid packet rate, upload, download and video download. Payloads under 4 bytes are dropped.
     * Longer ones set only the fields their length fully covers, so a 10-byte payload sets the
     * first two and ignores bytes 8 and 9.
     */
    private void parse24GParam(byte[] data) {
        if (data == null || data.length < 4) return;
        int len = data.length;
        Param24G param = new Param24G();
        int aux = 0;
        int mUp = 0;
        int mDown = 0;
        int validPkg = 0;
        int validPkgRate = 0;
        int lossRate = 0;
        // Each byte is masked after shifting, so sign extension of a negative byte cannot spill
        // into higher bits; bytes 0x10 0x27 0x00 0x00 give 0x2710, which is 10000.
        int fre = (data[0] & 0xff) | (data[1] << 8 & 0xff00) | (data[2] << 16 & 0xff0000) | (data[3] << 24 & 0xff000000);
        param.setFrequency(fre);
        if (len >= 8) {
            lossRate = (data[4] & 0xff) | (data[5] << 8 & 0xff00) | (data[6] << 16 & 0xff0000) | (data[7] << 24 & 0xff000000);
            param.setLossRate(lossRate);
        }
        if (len >= 12) {
            validPkg = (data[8] & 0xff) | (data[9] << 8 & 0xff00) | (data[10] << 16 & 0xff0000) | (data[11] << 24 & 0xff000000);
            param.setValidPkg(validPkg);
        }
        if (len >= 16) {
            validPkgRate = (data[12] & 0xff) | (data[13] << 8 & 0xff00) | (data[14] << 16 & 0xff0000) | (data[15] << 24 & 0xff000000);
            param.setValidPkgRate(validPkgRate);
        }
        if (len >= 20) {
            mUp = (data[16] & 0xff) | (data[17] << 8 & 0xff00) | (data[18] << 16 & 0xff0000) | (data[19] << 24 & 0xff000000);
            param.setUpload(mUp);
        }
        if (len >= 24) {
            mDown = (data[20] & 0xff) | (data[21] << 8 & 0xff00) | (data[22] << 16 & 0xff0000) | (data[23] << 24 & 0xff000000);
            param.setDownload(mDown);
        }
        if (len >= 28) {
            aux = (data[24] & 0xff) | (data[25] << 8 & 0xff00) | (data[26] << 16 & 0xff0000) | (data[27] << 24 & 0xff000000);
            param.setVideoDownload(aux);
        }
        if (mProtocolListener != null) mProtocolListener.onParam24G(param);
    }

    /**
     * Uses the same little-endian layout with up to nine fields: signal, delay time, upstream and
     * downstream amounts, upstream and downstream bandwidth, signal strength, frequency and
     * channel. A 36-byte payload sets all nine.
     */
    private void parse58GParam(byte[] data) {
        if (data == null || data.length < 4) return;
        int len = data.length;
        Param58G param = new Param58G();
        int signalStrength = 0;
        int signal = (data[0] & 0xff) | (data[1] << 8 & 0xff00) | (data[2] << 16 & 0xff0000) | (data[3] << 24 & 0xff000000);
        param.setSignal(signal);

        if (len >= 8) {
            int delayTime = (data[4] & 0xff) | (data[5] << 8 & 0xff00) | (data[6] << 16 & 0xff0000) | (data[7] << 24 & 0xff000000);
            param.setDelayTime(delayTime);
        }
        if (len >= 12) {
            int upstreamAmount = (data[8] & 0xff) | (data[9] << 8 & 0xff00) | (data[10] << 16 & 0xff0000) | (data[11] << 24 & 0xff000000);
            param.setUpstreamAmount(upstreamAmount);
        }
        if (len >= 16) {
            int downAmount = (data[12] & 0xff) | (data[13] << 8 & 0xff00) | (data[14] << 16 & 0xff0000) | (data[15] << 24 & 0xff000000);
            param.setDownStreamAmount(downAmount);
        }
        if (len >= 20) {
            int upBW = (data[16] & 0xff) | (data[17] << 8 & 0xff00) | (data[18] << 16 & 0xff0000) | (data[19] << 24 & 0xff000000);
            param.setUpstreamBandWidth(upBW);
        }
        if (len >= 24) {
            int downBW = (data[20] & 0xff) | (data[21] << 8 & 0xff00) | (data[22] << 16 & 0xff0000) | (data[23] << 24 & 0xff000000);
            param.setDownstreamBandWidth(downBW);
        }
        if (len >= 28) {
            signalStrength = (data[24] & 0xff) | (data[25] << 8 & 0xff00) | (data[26] << 16 & 0xff0000) | (data[27] << 24 & 0xff000000);
            param.setSignalStrength(signalStrength);
        }
        if (len >= 32) {
            int fre = (data[28] & 0xff) | (data[29] << 8 & 0xff00) | (data[30] << 16 & 0xff0000) | (data[31] << 24 & 0xff000000);
            param.setFrequency(fre);
        }
        if (len >= 36) {
            int channel = (data[32] & 0xff) | (data[33] << 8 & 0xff00) | (data[34] << 16 & 0xff0000) | (data[35] << 24 & 0xff000000);
            param.setChannel(channel);
        }
        if (mProtocolListener != null) mProtocolListener.onParam58G(param);
    }

    /**
     * Reads four 16-bit little-endian rates divided by 100, so bytes 0x82 0x00 give 130 and a rate
     * of 1.3. It then reads up to five one-byte cache levels at offsets 8 to 12. Fields past the
     * payload end keep their previous values, because an existing mDecodeConfig is reused rather
     * than rebuilt. The config then goes to the listener and to the decoder wrapper if one exists,
     * and mGotConfig is set.
     */
    private Message2 parseDecodeConfig(byte[] real) {
        if (real == null) return null;
        if (mDecodeConfig == null) mDecodeConfig = new DecodeConfig();
        int len = real.length;
        if (len >= 2) {
            int mDecodeRate1 = (real[0] & 0xff) | (real[1] << 8 & 0xff00);
            mDecodeConfig.setDecodeRate1(mDecodeRate1 / 100.0f);
        }
        if (len >= 4) {
            int mDecodeRate2 = (real[2] & 0xff) | (real[3] << 8 & 0xff00);
            mDecodeConfig.setDecodeRate2(mDecodeRate2 / 100.0f);
        }
        if (len >= 6) {
            int mDecodeRate3 = (real[4] & 0xff) | (real[5] << 8 & 0xff00);
            mDecodeConfig.setDecodeRate3(mDecodeRate3 / 100.0f);
        }
        if (len >= 8) {
            int mDecodeRate4 = (real[6] & 0xff) | (real[7] << 8 & 0xff00);
            mDecodeConfig.setDecodeRate4(mDecodeRate4 / 100.0f);
        }
        if (len >= 9) {
            int mCacheL1 = (real[8] & 0xff);
            mDecodeConfig.setCacheL1(mCacheL1);
        }
        if (len >= 10) {
            int mCacheL2 = (real[9] & 0xff);
            mDecodeConfig.setCacheL2(mCacheL2);
        }
        if (len >= 11) {
            int mCacheL3 = (real[10] & 0xff);
            mDecodeConfig.setCacheL3(mCacheL3);
        }
        if (len >= 12) {
            int mCacheL4 = (real[11] & 0xff);
            mDecodeConfig.setCacheL4(mCacheL4);
        }
        if (len >= 13) {
            int mCacheL5 = (real[12] & 0xff);
            mDecodeConfig.setCacheL5(mCacheL5);
        }
        mGotConfig = true;
        Logcat.d(TAG, "parseDecodeConfig, mDecodeConfig: " + mDecodeConfig);
        if (mProtocolListener != null) mProtocolListener.onDecodeConfig(mDecodeConfig);
        if (mDecoderWrapper != null) mDecoderWrapper.setDecodeConfig(mDecodeConfig);

        // The reply comes from BaseRCProtocol.makeGotoCommand, applied to the next packet of the
        // inherited mWrapper, and parse returns it to its caller.
        Message2 message2 = mWrapper.nextPacket();
        BaseRCProtocol rcProtocol = (BaseRCProtocol) message2;
        return BaseRCProtocol.makeGotoCommand(rcProtocol);
    }

    @Override
    public long getLossCount() {
        if (mDecoderWrapper != null) mDecoderWrapper.getDelay();
        return 0;
    }

    /**
     * Points an existing decoder wrapper at the new decoder; before the first video command there
     * is no wrapper, and the wrapper takes mDecoder when it is created.
     */
    @Override
    protected void onDecoderUpdated(VideoDecoder decoder) {
        if (mDecoderWrapper != null) mDecoderWrapper.setDecoder(decoder);
    }

    @Override
    public synchronized Message2 parse(byte[] data) {
        Message2 message2 = null;

        int cmdId = getCmdId(data);
        int length = gteProtocolDataLen(data);
        byte[] real = getProtocolData(data, length);
        // getProtocolData is asked for length bytes, so any result of a different size drops the
        // packet with a log.
        if (length != real.length) {
            Logcat.e(TAG, "length from protocol not equals to data real length");
            return message2;
        }
        switch (cmdId) {
            case 0x83:
                parse58GParam(real);
                break;
            case 0x82:
                parse24GParam(real);
                break;
            // The defaults are rewritten on every 0x24 packet until a 0x2b payload has been
            // parsed, and after that a received config is left alone.
            case 0x24: {
                if (!mGotConfig) {
                    if (mDecodeConfig == null) {
                        mDecodeConfig = new DecodeConfig();
                    }
                    mDecodeConfig.setCacheL1(3);
                    mDecodeConfig.setCacheL2(4);
                    mDecodeConfig.setCacheL3(8);
                    mDecodeConfig.setCacheL4(8);
                    mDecodeConfig.setCacheL5(20);
                    mDecodeConfig.setDecodeRate1(1.0f);
                    mDecodeConfig.setDecodeRate2(0.9f);
                    mDecodeConfig.setDecodeRate3(0.9f);
                    mDecodeConfig.setDecodeRate4(0.9f);
                }
                if (mDecoderWrapper == null) {
                    mDecoderWrapper = new DecoderWrapper(mDecoder, mConnectionType);
                    mDecoderWrapper.setDecodeConfig(mDecodeConfig);
                }
                if (mRtpParser == null) {
                    mRtpParser = new RtpParser();
                    mRtpParser.setFrameListener(mOnFrameListener);
                }
                // The whole payload goes to RtpParser, and complete frames come back through
                // mOnFrameListener.
                mRtpParser.parse(real);
                break;
            }
            // Uses the same defaults as 0x28, which differ from those of 0x24 in cache levels 1
            // and 3 and in all four rates.
            case 0x2d: {
                if (!mGotConfig) {
                    if (mDecodeConfig == null) {
                        mDecodeConfig = new DecodeConfig();
                    }
                    mDecodeConfig.setCacheL1(2);
                    mDecodeConfig.setCacheL2(4);
                    mDecodeConfig.setCacheL3(6);
                    mDecodeConfig.setCacheL4(8);
                    mDecodeConfig.setCacheL5(20);
                    mDecodeConfig.setDecodeRate1(1.3f);
                    mDecodeConfig.setDecodeRate2(1.5f);
                    mDecodeConfig.setDecodeRate3(1.1f);
                    mDecodeConfig.setDecodeRate4(0.8f);
                }
                if (mDecoderWrapper == null) {
                    mDecoderWrapper = new DecoderWrapper(mDecoder, mConnectionType);
                    mDecoderWrapper.setDecodeConfig(mDecodeConfig);
                }
                if (mRtpParser == null) {
                    mRtpParser = new RtpParser();
                    mRtpParser.setFrameListener(mOnFrameListener);
                }
                mRtpParser.parse(real);
                break;
            }
            case 0x28: {
                if (!mGotConfig) {
                    if (mDecodeConfig == null) {
                        mDecodeConfig = new DecodeConfig();
                    }
                    mDecodeConfig.setCacheL1(2);
                    mDecodeConfig.setCacheL2(4);
                    mDecodeConfig.setCacheL3(6);
                    mDecodeConfig.setCacheL4(8);
                    mDecodeConfig.setCacheL5(20);
                    mDecodeConfig.setDecodeRate1(1.3f);
                    mDecodeConfig.setDecodeRate2(1.5f);
                    mDecodeConfig.setDecodeRate3(1.1f);
                    mDecodeConfig.setDecodeRate4(0.8f);
                }
                if (mDecoderWrapper == null) {
                    // Unlike the RTP commands, this path uses SimpleDecoderWrapper with no
                    // connection type and no RtpParser.
                    mDecoderWrapper = new SimpleDecoderWrapper(mDecoder);
                    mDecoderWrapper.setDecodeConfig(mDecodeConfig);
                }
                // The index comes from the raw packet rather than the payload, so at least 7 bytes
                // are required; shorter packets are logged and skipped.
                if (data.length < 7) {
                    Logcat.e(TAG, "packet too short to carry frame index");
                    break;
                }
                // little-endian 16-bit value from bytes 5..6 of the raw packet header
                int index = (data[5] & 0xff) | (data[6] << 8 & 0xff00);
                mDecoderWrapper.queueFrame(real, index);
                break;
            }
            // There is no break here, so control falls into default, which only breaks; the config
            // reply is the only non-null result.
            case 0x2b: {
                message2 = parseDecodeConfig(real);
            }
            default:
                break;
        }
        return message2;
    }

    /**
     * Called with the length from gteProtocolDataLen; parse compares the returned array's length
     * against it.
     */
    protected abstract byte[] getProtocolData(byte[] data, int length);

    protected abstract int getCmdId(byte[] data);

    protected abstract int gteProtocolDataLen(byte[] data);

    /**
     * Replaces the listener used by all later link-status and config callbacks; null silences
     * them.
     */
    public void setRCProtocolListener(IRCProtocolListener listener) {
        this.mProtocolListener = listener;
    }
}
