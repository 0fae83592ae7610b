/*
 * Holds music details copied out of a UserBaseModel, plus a list of users reduced to id and
 * avatar. fromUserBaseModel copies the lite_mp3 and genre values and converts the user list
 * through convertUsers. Afterwards, only the users list can be read back through this class.
 */
package com.bokecc.tinyvideo.model;

import com.ixdatia.datasdk.model.UserBaseModel;

import java.util.ArrayList;
import java.util.List;

public class MusicInfo {
    private String genre;
    private String people;
    private String url;
    private String name;
    private String team;
    private List<MusicUser> users;

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public List<MusicUser> getUsers() {
        return users;
    }

    public void setUsers(List<MusicUser> users) {
        this.users = users;
    }

    /**
     * model must not be null, since each value is read from it without a check.
     */
    public static MusicInfo fromUserBaseModel(UserBaseModel model) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setPeople(model.getLite_mp3_people());
        musicInfo.setName(model.getLite_mp3_name());
        musicInfo.setUrl(model.getLite_mp3_url());
        musicInfo.setGenre(model.getLite_genre());
        musicInfo.setTeam(model.getLite_mp3_team());
        musicInfo.setUsers(convertUsers(model.getUsers()));
        return musicInfo;
    }

    /**
     * Always returns a new list and never null: a null or empty input gives an empty list. This
     * lets callers iterate getUsers right after fromUserBaseModel without a null check.
     */
    private static List<MusicUser> convertUsers(List<UserBaseModel.User> users) {
        List<MusicUser> musicUsers = new ArrayList<>();
        if(users != null && users.size() > 0) {
            // Keeps the input order and copies only avatar and id into each MusicUser.
            for(int i = 0; i < users.size(); i ++) {
                MusicUser musicUser = new MusicUser();
                UserBaseModel.User user = users.get(i);
                musicUser.setAvatar(user.getAvatar());
                musicUser.setId(user.getId());
                musicUsers.add(musicUser);
            }
        }
        return musicUsers;
    }

    public static class MusicUser {
        private String id;
        private String avatar;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
