package net.synero.baselibrary.util;

/**
 *
 * 描述：	字符串相关辅助类
 */
public class StringUtils {
    private StringUtils() {
        // 该工具类不能实例化
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 判断字串是否为空
     *
     * @param input 输入串
     * @return 是否空
     */
    public static boolean isEmpty(CharSequence input) {
        // Null and zero length both count as empty; whitespace does not.
        return input == null || input.length() == 0;
    }
}
