/*
 * Holds one comment as read from JSON and orders comments by id, largest first.
 */
package com.garrovik.data;

import com.google.common.base.Objects;

import java.io.Serializable;

public class Comment implements Serializable, Comparable<Comment> {

    private static final long serialVersionUID = 8712824950790439368L;

    private final Integer id = 0;

    private String text;

    private String createdAt;

    private Athlete athlete;

    private Integer resourceState;

    public Integer getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Athlete getAthlete() {
        return athlete;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Comment) {
            final Comment comment = (Comment) o;
            return Objects.equal(id, comment.id)
                    && Objects.equal(text, comment.text)
                    && Objects.equal(createdAt, comment.createdAt)
                    && Objects.equal(athlete, comment.athlete);
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(Comment another) {
        // Equal comments return 0. Otherwise the id difference decides: another.id 7 and id 3 give
        // 4, placing this comment after the other. Different comments with the same id also give
        // 0.
        if (equals(another)) {
            // already equal
            return 0;
        }
        // larger ids sort first
        return another.id - id;
    }
}
