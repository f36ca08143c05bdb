/*
 * Holds the string keys for user and post records as constants in two nested classes, so code that
 * builds or reads those records uses one shared name per column. There is no logic here, only
 * values.
 */
package com.dorroro.oolapp.data.database;

public class DatabaseContract {

    /**
     * Keys for user records. A constant's name and its string can differ, and code that reads
     * stored rows sees only the string, so renaming a value here changes the key used.
     */
    public static class UserTable {
        public static final String USER_ID = "userId";
        public static final String USERNAME = "username";
        public static final String USER_EMAIL = "user_email";
        public static final String ALTERNATE_EMAIL = "alternate_email";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String COUNTRY = "country";
        public static final String BIRTH_DATE = "birth_data";
        public static final String BIO_VOICE_URL = "bio_voice_url";
        public static final String BIO_TEXT = "bio_text";
        public static final String PICTURE_URL = "picture_path";
        /**
         * The token key is in camel case, like USER_ID, while most other keys here use
         * underscores.
         */
        public static final String USER_TOKEN = "authToken";
        public static final String OOL_COUNT = "ool_number";
        public static final String IS_NEW = "is_new";
        public static final String MOBILE = "mobile";
        public static final String CREATING_DATE = "creating_data";
        public static final String MODIFICATION_DATE = "modification_date";
        public static final String POST_COUNT = "posts_count";
        public static final String FOLLOWERS_COUNT = "followers_count";
        public static final String FOLLOWING_COUNT = "following_count";

    }

    /**
     * Keys for post records. USER_ID holds the same string as UserTable.USER_ID, so both tables
     * use one key for the owning user.
     */
    public static class PostTable {

        public static final String POST_ID = "postId";
        public static final String USER_ID = "userId";
        public static final String PIC_URL = "pic_url";
        public static final String CAPTION = "caption";
        public static final String VOICE_URL = "voice_url";
        /**
         * The duration key is media_duration, not a voice-named string.
         */
        public static final String VOICE_DURATION = "media_duration";
        public static final String LIKES_COUNT = "likes_count";
        public static final String COMMENTS_COUNT = "comments_count";
        public static final String SHARES_COUNT = "shares_count";
        public static final String CREATION_DATE = "created_at";


    }
}
