/*
 * Reads Test.utf8 as UTF-8, prints each lexed line while passing it to a JavaCompiler, then writes
 * the generated source to Test.$.txt, replacing earlier contents; an IOException only prints a
 * message.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class Test {
  public static void main(String[] args) {
    try {
      Lexer lexer = new Lexer(new String(Files.readAllBytes(Paths.get("Test.utf8")), "utf-8"));
      JavaCompiler compiler = new JavaCompiler();
      for(Line line : lexer.getLines()) {
        System.out.println(line);
        compiler.compile(line);
      }
      Files.write(Paths.get("Test.$.txt"), compiler.getSource().getBytes("utf-8"),
        StandardOpenOption.CREATE,
        StandardOpenOption.TRUNCATE_EXISTING
      );
    } catch(IOException e){
      System.out.println("IOException");
    }
  }
}
