package app.live;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    /**
     * check whether the given list is null or empty
     *
     * @param list what we want to check
     * @param <T>  any type
     * @return boolean
     */
    public static <T> boolean isNullOrEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    /**
     * check whether the given list is not null and not empty
     *
     * @param list what we want to check
     * @param <T>  any type
     * @return boolean
     */
    public static <T> boolean isNotEmpty(List<T> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * split the given InputString into integer list
     *
     * @param input string input which wants to separate
     * @param sep   separator
     * @return integer list
     */
    public static List<Integer> splitToIntegers(String input, String sep) {
        String[] inputs = input.split(sep);
        List<Integer> results = new ArrayList<>();
        for (String s : inputs) {
            results.add(Integer.valueOf(s));
        }
        return results;
    }

    /**
     * join the given list into string instance
     *
     * @param list string list
     * @param sep  separator
     * @return string instance
     */
    public static String join(List<String> list, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i != list.size() - 1) {
                sb.append(sep);
            }
        }
        return sb.toString();
    }
}
