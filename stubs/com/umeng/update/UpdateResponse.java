// Stand-in for the Umeng update SDK's UpdateResponse.
package com.umeng.update;

/**
 * Unlike the SDK's UpdateResponse, this stub has no fields, so it carries no update details.
 */
public class UpdateResponse {
}
