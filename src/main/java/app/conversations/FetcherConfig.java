package app.conversations;

/**
 * Options handed to ConversationFetcher.login. ConversationRepository passes an empty one; the
 * fetchers that need no login ignore it.
 */
public interface FetcherConfig {
}
