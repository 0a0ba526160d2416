package com.zalravo.blackbox.vo;

/**
 * The result of a server request or a background task: a success flag and the JSON payload.
 * Filled by Gson from the server's answer.
 */
public class ResultVo
{
	private boolean success;
	private String json;

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public String getJson()
	{
		return json;
	}
}
