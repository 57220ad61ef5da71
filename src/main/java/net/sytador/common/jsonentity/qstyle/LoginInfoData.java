/*
 * Gson model of the logged-in user: each field is tied to a snake_case JSON key by SerializedName,
 * so a field can be renamed safely but changing a key breaks parsing. It holds name and email,
 * affiliate flag and code, two profile image fields, and reviewer grade and panname.
 */
package net.sytador.common.jsonentity.qstyle;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user, parsed from the login info JSON that PreferenceLoginManager keeps.
 */
public class LoginInfoData {
    @SerializedName("user_name")
    private String userName;
    @SerializedName("user_email")
    private String userEmail;
    /**
     * An absent is_affiliate_user key leaves this false.
     */
    @SerializedName("is_affiliate_user")
    private boolean affiliateUser;
    @SerializedName("open_affiliate_code")
    private String openAffiliateCode;
    @SerializedName("reviewer_profile_image")
    private String reviewerProfileImage;
    @SerializedName("profile_img_path")
    private String profileImgPath;
    @SerializedName("reviewer_grade")
    private String reviewerGrade;
    @SerializedName("reviewer_panname")
    private String reviewerPanname;

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public boolean isAffiliateUser() {
        return affiliateUser;
    }

    public String getOpenAffiliateCode() {
        return openAffiliateCode;
    }

    public String getReviewerProfileImage() {
        return reviewerProfileImage;
    }

    public String getProfileImgPath() {
        return profileImgPath;
    }

    public String getReviewerGrade() {
        return reviewerGrade;
    }

    public String getReviewerPanname() {
        return reviewerPanname;
    }
}
