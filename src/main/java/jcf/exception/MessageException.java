package jcf.exception;

/**
 * 메시지 코드와 인자를 담는 예외. 메시지는 MessageSource 에서 코드로 찾는다.
 */
public class MessageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private Object[] args;

    public MessageException(String code, Object... args) {
        super(code);
        this.args = args;
    }

    public Object[] getArgs() {
        return args;
    }
}
