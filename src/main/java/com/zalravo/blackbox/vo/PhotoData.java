package com.zalravo.blackbox.vo;

import android.net.Uri;
import android.os.Parcel;
import android.widget.ImageView;
import android.os.Parcelable;

/**
 * One TPHOTO row: a snapshot file with its save time, location row, type and the clip start time it
 * belongs to. Group queries also fill the picture count. Parcelled to the photo viewers.
 */
public class PhotoData implements Parcelable
{
	public static final String EXTRA_NAME = "EXT_PHOTODATA";

	private long idx;
	private long locationIdx;
	private String filename;
	private long savetime;
	private String title;
	private long filesize;
	private int type;
	private String address;
	private boolean isSave;
	private long startTime;
	private long _id; // MediaStore id
	private String _path;
	private int pictureCount;
	private boolean isSelected;
	private Uri uri; // MediaStore content Uri of the saved image
	private int orientation;
	// Set by the saver and the grid; not parcelled.
	private byte[] data; // the JPEG bytes
	private GpsData gpsData;
	private ImageView checkIcon; // the check mark of the grid cell that shows this photo
	private boolean loaded;

	public PhotoData()
	{
	}

	protected PhotoData(Parcel in)
	{
		idx = in.readLong();
		locationIdx = in.readLong();
		filename = in.readString();
		savetime = in.readLong();
		title = in.readString();
		filesize = in.readLong();
		type = in.readInt();
		address = in.readString();
		isSave = in.readInt() == 1;
		startTime = in.readLong();
		_id = in.readLong();
		_path = in.readString();
		pictureCount = in.readInt();
		isSelected = in.readInt() == 1;
		uri = in.readParcelable(Uri.class.getClassLoader());
		orientation = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(idx);
		dest.writeLong(locationIdx);
		dest.writeString(filename);
		dest.writeLong(savetime);
		dest.writeString(title);
		dest.writeLong(filesize);
		dest.writeInt(type);
		dest.writeString(address);
		dest.writeInt(isSave ? 1 : 0);
		dest.writeLong(startTime);
		dest.writeLong(_id);
		dest.writeString(_path);
		dest.writeInt(pictureCount);
		dest.writeInt(isSelected ? 1 : 0);
		dest.writeParcelable(uri, flags);
		dest.writeInt(orientation);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<PhotoData> CREATOR = new Parcelable.Creator<PhotoData>()
	{
		@Override
		public PhotoData createFromParcel(Parcel in)
		{
			return new PhotoData(in);
		}

		@Override
		public PhotoData[] newArray(int size)
		{
			return new PhotoData[size];
		}
	};

	public long getIdx() { return idx; }
	public void setIdx(long idx) { this.idx = idx; }

	public long getLocationIdx() { return locationIdx; }
	public void setLocationIdx(long locationIdx) { this.locationIdx = locationIdx; }

	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }

	public long getSavetime() { return savetime; }
	public void setSavetime(long savetime) { this.savetime = savetime; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public long getFilesize() { return filesize; }
	public void setFilesize(long filesize) { this.filesize = filesize; }

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }

	public boolean isSave() { return isSave; }
	public void setSave(boolean isSave) { this.isSave = isSave; }

	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }

	public long get_id() { return _id; }
	public void set_id(long _id) { this._id = _id; }

	public String get_path() { return _path; }
	public void set_path(String _path) { this._path = _path; }

	public int getPictureCount() { return pictureCount; }
	public void setPictureCount(int pictureCount) { this.pictureCount = pictureCount; }

	public boolean isSelected() { return isSelected; }
	public void setSelected(boolean isSelected) { this.isSelected = isSelected; }

	public Uri getUri() { return uri; }
	public void setUri(Uri uri) { this.uri = uri; }

	public int getOrientation() { return orientation; }
	public void setOrientation(int orientation) { this.orientation = orientation; }

	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }

	public void setGpsData(GpsData gpsData) { this.gpsData = gpsData; }

	public void setCheckIcon(ImageView checkIcon) { this.checkIcon = checkIcon; }

	public void setLoaded(boolean loaded) { this.loaded = loaded; }
}
