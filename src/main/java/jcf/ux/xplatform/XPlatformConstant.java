package jcf.ux.xplatform;

public class XPlatformConstant {
    public static final String PLATFORM_REQUEST = "XPlatformConstant.PLATFORM_REQUEST";
    /** XPlatform Dataset출력을 유도한다. */
    public static final String OUTPUTSTREAM_IS_DIRTY = "__OUTPUTSTREAM_IS_DIRTY__";
    /** 에러메세지를 리턴한다. */
    public static final String ERROR_MSG_KEY = "ErrorMsg";
    /** 에러코드를 리턴한다. */
    public static final String ERROR_CODE_KEY = "ErrorCode";
    /* ------------------ Error Code ---------------*/
    public final static String ERROR_CODE_DEFAULT = "-1";
    public final static String ERROR_CODE_LOGIN_REQUIRED = "-2";

    /** Request DataSet의 기본 이름 */
    public static final String DEFAULT_DATASET_NAME = "DS_DEFAULT";

    /** Request DataSet의 기본 이름을 정의하기 위한 속성 이름. */
    public static final String DEFAULT_DATASET_NAME_ATTRIBUTE = "DEFAULT_DATASET_NAME";

    /** 뷰 이름 */
    public static final String VIEW_NAME = "xplatformView";
}
