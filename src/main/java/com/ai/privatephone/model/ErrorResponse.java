/*
 * An error answer that adds no fields of its own to BaseResponse.
 */
package com.ai.privatephone.model;

public class ErrorResponse extends BaseResponse {
}
