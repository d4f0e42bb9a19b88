/*
 * Lists a download task's states and maps each to an int code for parcels.
 */
package com.vallebex.video.download;

public enum TaskState {

    PENDING,
    DOWNLOADING,
    FAILURE,
    CANCELED,
    PAUSE,
    DONE;

    /**
     * FAILURE has no case, so it falls to the default code 2.
     */
    public static int toCode(TaskState state) {
        int code;
        switch(state) {
            case PENDING:
                code = 5;
                break;
            case DOWNLOADING:
                code = 1;
                break;
            case CANCELED:
                code = 3;
                break;
            case PAUSE:
                code = 4;
                break;
            case DONE:
                code = 9;
                break;
            default:
                code = 2;
        }
        return code;
    }
    /**
     * Inverse of toCode for 1, 3, 4, 5 and 9. Code 2 and any unknown code give FAILURE, so every
     * state survives a round trip.
     */
    public static TaskState fromCode(int code) {
        TaskState state;
        switch(code) {
            case 1:
                state = DOWNLOADING;
                break;
            case 3:
                state = CANCELED;
                break;
            case 4:
                state = PAUSE;
                break;
            case 5:
                state = PENDING;
                break;
            case 9:
                state = DONE;
                break;
            default:
                state = FAILURE;
        }
        return state;
    }
}
