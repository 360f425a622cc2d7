/*
 * A GeneratedMessageLite message holding profile strings, an enabled flag, start and end times and
 * a list of ItemMessage, with one shared default instance. Calls to o map their method number
 * through ProfileMessageSwitchMap.methodCases and return a new message, a Builder, the default
 * instance, a lazily built parser or the memoized initialization byte.
 */
package app.live;

import java.util.List;

public final class ProfileMessage extends
        GeneratedMessageLite<
                ProfileMessage, ProfileMessage.Builder>
        implements
        ProfileMessageOrBuilder {
  /**
   * Volatile, so that other threads see the parser built under the class lock in case 5.
   */
  public static volatile Parser<ProfileMessage> PARSER;
  public static final ProfileMessage DEFAULT_INSTANCE = new ProfileMessage();
  public int bitField0_;
  public boolean enabled_;
  public long startTime_;
  public long endTime_;
  /**
   * Starts at 2; case 7 replaces it with 1 or 0.
   */
  public byte memoizedIsInitialized = 2;
  public java.lang.String id_ = "";
  public java.lang.String title_ = "";
  public java.lang.String nickname_ = "";
  public java.lang.String avatar_ = "";
  public java.lang.String url_ = "";
  public java.lang.String description_ = "";
  public java.lang.String remark_ = "";
  public java.lang.String tag_ = "";
  public java.lang.String country_ = "";
  public java.lang.String mark_ = "";
  public ProtobufList<ItemMessage> items_ = GeneratedMessageLite.w();

  static {
    // Static initializers run in textual order, so DEFAULT_INSTANCE already exists when this block
    // runs.
    GeneratedMessageLite.o(
      ProfileMessage.class, DEFAULT_INSTANCE);
  }

  @SuppressWarnings("unchecked")
  public static Parser<ProfileMessage> getParser() {
    // Goes through the dispatch method with null arguments and casts the result.
    return (Parser<ProfileMessage>) DEFAULT_INSTANCE.o(GeneratedMessageLite.w.n, null, null);
  }

  public static ProfileMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public final java.lang.String getTitle() {
    return title_;
  }

  public final List<ItemMessage> getItemsList() {
    // Returns the backing list itself.
    return items_;
  }

  public final long getEndTime() {
    return endTime_;
  }

  public final java.lang.String getUrl() {
    return url_;
  }

  public final java.lang.String getCountry() {
    return country_;
  }

  public final java.lang.String getNickname() {
    return nickname_;
  }

  @Override
  public final Object o(
      int method,
      Object arg0, Object arg1) {
    // method is 1-based; a case number with no branch below throws UnsupportedOperationException.
    int methodCase = ProfileMessageSwitchMap.methodCases[method - 1];
    switch (methodCase) {
      case 1: {
        return new ProfileMessage();
      }
      case 2: {
        return new Builder();
      }
      case 3: {
          Object[] objects = new Object[] {"", "", "", "", "", "", "", "", "", "", "", "",
              "", "", "", ItemMessage.class};
          return GeneratedMessageLite.o(DEFAULT_INSTANCE,
              "",
              objects);
      }
      case 4: {
        return DEFAULT_INSTANCE;
      }
      case 5: {
        // The volatile field is read once outside the lock and again inside it, so only one parser
        // is ever stored.
        Parser<ProfileMessage> parser = PARSER;
        if (parser == null) {
          synchronized (ProfileMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new GeneratedMessageLite.o<>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case 6: {
        return memoizedIsInitialized;
      }
      case 7: {
        // A non-null arg0 records 1; null records 0.
        memoizedIsInitialized = (byte) (arg0 != null ? 1 : 0);
        return null;
      }
      default:
        throw new UnsupportedOperationException();
    }
  }

  public final java.lang.String getAvatar() {
    return avatar_;
  }

  public final java.lang.String getMark() {
    return mark_;
  }

  public final java.lang.String getDescription() {
    return description_;
  }

  public static final class Builder extends
      GeneratedMessageLite.v<
        ProfileMessage, Builder>
      implements
      ProfileMessageOrBuilder {
    /**
     * A new builder starts from the shared default instance.
     */
    public Builder() {
      super(ProfileMessage.getDefaultInstance());
    }
  }
}
