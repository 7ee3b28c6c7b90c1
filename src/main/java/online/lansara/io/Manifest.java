package online.lansara.io;

/**
 * Holds the app's permission names as string constants.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive Google Cloud Messaging (GCM) messages
         */
        public static final java.lang.String C2D_MESSAGE="online.lansara.io.permission.C2D_MESSAGE";
    }
}
