/*
 * Holds a total and an available memory figure as doubles plus an error flag; all start at 0.0 and
 * false, so an object never filled reads as zero memory with no error.
 */
package com.zalravo.blackbox.vo;

public class MemoryVo
{
	private double totalMemory = 0.0;
	private double availableMemory = 0.0;
	private boolean isExistError = false;

	public double getAvailableMemory ()
	{
		return this.availableMemory;
	}

	public double getTotalMemory ()
	{
		return this.totalMemory;
	}

	public boolean isExistError ()
	{
		return this.isExistError;
	}

	public void setAvailableMemory (double availableMemory)
	{
		this.availableMemory = availableMemory;
	}

	public void setExistError (boolean isExistError)
	{
		this.isExistError = isExistError;
	}

	public void setTotalMemory (double totalMemory)
	{
		this.totalMemory = totalMemory;
	}
}
