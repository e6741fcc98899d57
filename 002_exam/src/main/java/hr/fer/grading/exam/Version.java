/*
 * Build information as compile-time constants: Maven group and artifact name, the version string,
 * and the Git revision, commit, branch and build time. The private constructor keeps the class
 * from being instantiated.
 */
package hr.fer.grading.exam;

public final class Version {

    public static final String MAVEN_GROUP = "hr.fer.grading";

    public static final String MAVEN_NAME = "exam";

    public static final String VERSION = "0.14.0";

    public static final int GIT_REVISION = 44;

    public static final String GIT_SHA = "716dd982713e1b16c50e1e3fa5f0ee41bf645927";

    public static final String GIT_DATE = "2023-01-15T07:07:36Z";

    public static final String GIT_BRANCH = "master";

    public static final String BUILD_DATE = "2023-03-09T16:31:08Z";

    public static final long BUILD_UNIX_TIME = 1678379468979L;

    public static final int DIRTY = 1;

    private Version() { }
}
