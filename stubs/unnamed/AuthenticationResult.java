// Stand-in for the Evernote SDK's result of a completed sign-in.
package unnamed;

public class AuthenticationResult {
}
