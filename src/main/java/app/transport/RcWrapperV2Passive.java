/*
 * Uses the V2 framing unchanged but is built without starting the 500 ms heartbeat.
 */
package app.transport;

import com.selrevio.imagetransmission.contract.parser.BaseParser;

import usb.Connection;

public class RcWrapperV2Passive extends RcWrapperV2 {

    public RcWrapperV2Passive(BaseParser parser, Connection connection) {
        super(parser, connection, false);
    }
}
