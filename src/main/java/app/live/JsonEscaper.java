package app.live;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JsonEscaper {
  public static final Pattern PATTERN;

  static {
    Pattern.compile("\\\\.");
    PATTERN = Pattern.compile("[\\\\\"/\b\f\n\r\t]");
  }


  public static String escape(String str) {
    if (!TextUtils.isEmpty(str)) {
      StringBuffer buf = null;
      Matcher mat = PATTERN.matcher(str);

      while (mat.find()) {
        if (buf == null) {
          buf = new StringBuffer();
        }

        switch (mat.group().charAt(0)) {
          case '\b':
            mat.appendReplacement(buf, "\\\\b");
            break;
          case '\f':
            mat.appendReplacement(buf, "\\\\f");
            break;
          case '\n':
            mat.appendReplacement(buf, "\\\\n");
            break;
          case '\r':
            mat.appendReplacement(buf, "\\\\r");
            break;
          case '\t':
            mat.appendReplacement(buf, "\\\\t");
            break;
          case '"':
            mat.appendReplacement(buf, "\\\\\\\"");
            break;
          case '/':
            mat.appendReplacement(buf, "\\\\/");
            break;
          case '\\':
            mat.appendReplacement(buf, "\\\\\\\\");
            break;
        }
      }

      if (buf == null) {
        return str;
      }

      mat.appendTail(buf);
      str = buf.toString();
    }
    return str;
  }
}
