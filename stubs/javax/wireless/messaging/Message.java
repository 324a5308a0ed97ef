/*
 * Stand-in for the phone's messaging API (JSR 120), which no package registry serves: only what
 * the game calls. A phone brings the real one.
 */
package javax.wireless.messaging;

public interface Message {
}
