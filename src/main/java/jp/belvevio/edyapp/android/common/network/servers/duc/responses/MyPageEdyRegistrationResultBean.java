/*
 * Defines no members of its own beyond those inherited from ApiResponse.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

public class MyPageEdyRegistrationResultBean extends ApiResponse {

}
