package unnamed;

public interface FunctionType {
}
