// Small working replacement for the FOS framework's constants.
package com.adventnet.me.itom.framework.fos;

public class FOSConstants {
    public enum ServerType {
        PEER_SERVER
    }
}
