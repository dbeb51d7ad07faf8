/*
 * Empty marker type taken by the public AudioListener constructor, which does not keep it.
 */
package unnamed;

public class AudioListenerToken {
	
}
