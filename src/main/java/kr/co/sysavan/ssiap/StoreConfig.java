package kr.co.sysavan.ssiap;

/**
 * 스토어 연결 초기 설정값
 * */
public class StoreConfig {

    /** 최상위 키 */
    public static String serviceName = null;

    /** 구매 데이터 보호용 키 */
    public static String serviceKey = null;

    /** 앱ID (NStore 전용) */
    public static String appId = null;

    /** 캐시할 프리퍼런스 이름  (NStore 전용) */
    public static String purchaseListPrefs = "nstore_purchase_list";

    /** 컨슘에 성공한 아이템 리스트 캐시 사용여부  (NStore 전용) */
    public static boolean useCache = true;

    /** 디버그 모드 */
    public static boolean debugMode = false;

    /** 테스트 모드 */
    public static boolean testMode = false;

    /** 마켓 설치 여부 검사를 스킵한다 */
    public static boolean skipSetup = false;

    /**  복원을 강제로 매 실행시마다 수행하는 옵션 */
    public static boolean forceRestore = false;

    /** 구버전 호환모드 */
    @Deprecated
    public static boolean legacyMode = false;

    /**
     * 구글 Play Licensing Key
     */
    public static String licenseKey = null;

    /**
     * 구매 전 컨펌 여부
     */
    public static boolean showConfirmDialog = true;

    /**
     * 리스토어시 아이템을 컨슘할 것인지 여부
     */
    public static boolean autoConsume = true;

    /**
     * 채널 ID
     */
    public static String channelId = null;

    /**
     * Xiaomi 전용, 발급받은 signature를 입력한다.
     */
    public static String signature = null;
}
