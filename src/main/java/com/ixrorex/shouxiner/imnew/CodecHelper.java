/*
 * Converts between message objects and transport packets in two layers. The message is serialized
 * and wrapped in an IMPack that carries its target and a per-target version, and that wrapper's
 * bytes become a message-type MessagePacket. Decoding unwraps the same two layers in reverse.
 */
package com.ixrorex.shouxiner.imnew;

import com.ixrorex.shouxiner.imnew.core.model.MessagePacket;
import com.ixrorex.shouxiner.imnew.model.GroupChatMessage;
import com.ixrorex.shouxiner.imnew.model.IMMessage;
import com.ixrorex.shouxiner.imnew.model.IMPack;
import com.ixrorex.shouxiner.imnew.model.PrivateChatMessage;
import com.ixrorex.shouxiner.imnew.model.ReadMessage;
import com.ixrorex.shouxiner.imnew.model.SXIMMessage;

public class CodecHelper {

    /**
     * 将ImMessage打包成MessagePacket
     */
    public static MessagePacket convertMsgToPacket(SXIMMessage msg) {
        byte[] data = IMMessage.pack(msg);
        IMPack pack = new IMPack();
        pack.target = msg.target;

        // Only targets 1, 2 and 7 are given a version here; for any other target this method
        // leaves pack.version unassigned.
        switch (pack.target) {
            case 1:
                pack.version = PrivateChatMessage.TARGET_VERSION;
                break;
            case 2:
                pack.version = GroupChatMessage.TARGET_VERSION;
                break;
            case 7:
                pack.version = ReadMessage.TARGET_VERSION;
                break;
        }

        pack.data = data;
        byte[] buffer = IMPack.pack(pack);
        MessagePacket packet = new MessagePacket();
        packet.setMessage(buffer);
        packet.setType(MessagePacket.TYPE_MESSAGE);

        return packet;
    }

    public static SXIMMessage convertPacketToMsg(MessagePacket packet) throws Exception {
        IMPack pack = IMPack.unpack(packet.getMessage());
        // The target read back from the wrapper selects how the inner bytes are decoded into a
        // message.
        return SXIMMessage.unpack(pack.data, pack.target);
    }
}
