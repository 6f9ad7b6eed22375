/*
 * Callback that receives a LoginResult through onResult.
 */
package cloud.beltetix.agent;

public interface LoginResultListener{
	void onResult(LoginResult loginResult);

}
