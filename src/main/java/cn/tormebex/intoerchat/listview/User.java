/*
 * Holds one list item: each constructor fills only its own subset of fields, leaving unset strings
 * null and unset ints 0, and the getters return the fields unchanged.
 * ListViewFunctionMessageAdapter reads name and content, so the two-string constructor is the one
 * whose items it can load.
 */
package cn.tormebex.intoerchat.listview;

public class User
{
    private String name;
    private String showName;
    private String deviceIndex;
    private String imageIndex;

    /**
     * These ids stay 0 when a constructor does not set them.
     */
    private int imageId;
    private int nextimageId;
    private int titleId;
    private int introduceId;

    /**
     * The adapter loads this as the URL for row 0.
     */
    private String content;

    public User(String name)
    {
        this.name = name;
    }
    public User(int titleId)
    {
        this.titleId = titleId;
    }
    public User(String name, String content)
    {
        this.name = name;
        this.content = content;
    }
    /**
     * The overloads are told apart only by argument types and order; (String, int, int) sets
     * nextimageId, while (int, int, int) sets titleId and introduceId instead.
     */
    public User(String name, int imageId)
    {
        this.name = name;
        this.imageId = imageId;
    }
    public User(String name, int imageId, int nextimageId)
    {
        this.name = name;
        this.imageId = imageId;
        this.nextimageId = nextimageId;
    }
    public User(int titleId, int imageId, int introduceId)
    {
        this.titleId = titleId;
        this.imageId = imageId;
        this.introduceId = introduceId;
    }
    public User(String name, String showName, String deviceIndex)
    {
        this.name = name;
        this.showName = showName;
        this.deviceIndex = deviceIndex;
    }
    public User(String name, String showName, String deviceIndex, String imageIndex)
    {
        this.name = name;
        this.showName = showName;
        this.deviceIndex = deviceIndex;
        this.imageIndex = imageIndex;
    }
    /**
     * Putting imageId first tells this apart from the four-string constructor, which sets
     * imageIndex rather than imageId.
     */
    public User(int imageId, String name, String showName, String deviceIndex)
    {
        this.name = name;
        this.showName = showName;
        this.imageId = imageId;
        this.deviceIndex = deviceIndex;
    }

    public String getContent()
    {
        return content;
    }

    public String getName()
    {
        return name;
    }

    public String getShowName()
    {
        return showName;
    }

    public String getDeviceIndex()
    {
        return deviceIndex;
    }

    public String getImageIndex()
    {
        return imageIndex;
    }

    public int getImageId()
    {
        return imageId;
    }

    /**
     * Returns nextimageId, which only the (String, int, int) constructor sets.
     */
    public int getnextImageId()
    {
        return nextimageId;
    }

    public int getTitleId()
    {
        return titleId;
    }

    public int getIntroduceId()
    {
        return introduceId;
    }
}
