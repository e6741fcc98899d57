package hr.fer.grading.exercise;

/**
 * Utility class for providing access to information about the build of this application,
 * created during the build.
 */
public final class Version {

    // ---------------------------------------------------------------------------------------------------------
    // Public static fields
    // ---------------------------------------------------------------------------------------------------------

    public static final String MAVEN_GROUP = "hr.fer.grading";

    /**
     * MAVEN_GROUP, MAVEN_NAME and VERSION form the coordinates the plugin adds to test
     * dependencies, for example "hr.fer.grading:create-exercise:0.14.0".
     */
    public static final String MAVEN_NAME = "create-exercise";

    /**
     * Also used as the default for both extension version properties and as the hr.fer.grading
     * plugin version in the generated exercise's build.gradle.
     */
    public static final String VERSION = "0.14.0";

    public static final int GIT_REVISION = 47;

    public static final String GIT_SHA = "a9e47d55adcc3698ba8bfcf827ae3ae8ae6af826";

    public static final String GIT_DATE = "2023-01-17T09:07:49Z";

    public static final String GIT_BRANCH = "master";

    public static final String BUILD_DATE = "2023-03-09T16:30:44Z";

    public static final long BUILD_UNIX_TIME = 1678379444752L;

    public static final int DIRTY = 0;

    // ---------------------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------------------

    private Version() {
    }

}
