package treasuremap.treasuremap.rewards.bean;

/**
 * The string Alipay's PayTask.pay returns, "resultStatus={9000};memo={...};result={...}", split
 * into its parts. A part that is missing stays null; memo (the status text) is not needed.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String alipayResult) {
        if (alipayResult == null || alipayResult.isEmpty()) {
            return;
        }
        resultStatus = getValue(alipayResult, "resultStatus");
        result = getValue(alipayResult, "result");
    }

    /**
     * The text between "key={" and the "}" that closes it: the one before the next ";", or the
     * last "}" for the final part, so braces inside a value are kept.
     */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
