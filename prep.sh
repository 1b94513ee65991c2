# Run by exec-maven-plugin (generate-sources) after dependency:copy-dependencies put the AARs in target/dependency; $1 = java.home, $2 = protobuf-java jar
set -e
dpkg -s aapt android-framework-res protobuf-compiler >/dev/null 2>&1 || { apt-get update -qq && apt-get install -yqq aapt android-framework-res protobuf-compiler >/dev/null; }
cd target
mkdir -p x gen classes jni test-classes/com/android/tools
S= P=com.oh.app.common
for a in dependency/*.aar; do
  d=x/$(basename $a .aar)
  unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res" && P=$P:$(grep -om1 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
# aapt 1 rejects two aapt2-isms: <id name=..> and a format on a redeclared android: attr
sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' x/*/res/values*/*.xml
# flexible-adapter ships Java 21 class files (major 65): relabel them 61 so Java 17 loads them
find classes -name '*.class' -exec perl -0777 -pi -e 'substr($_,7,1)="=" if ord(substr($_,7,1))>61' {} +
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk --extra-packages $P
javac -nowarn -d classes $(find gen -name R.java)
# DataMessage and its parts, from src/main/proto
protoc -I../src/main/proto --java_out=gen ../src/main/proto/*.proto
javac -nowarn -cp $2 -d classes $(find gen/com/lorretec -name '*.java')
gcc -shared -fPIC -O2 -I$1/include -I$1/include/linux -o jni/libappclean.so ../src/main/c/appclean.c
echo android_resource_apk=$PWD/res.apk > test-classes/com/android/tools/test_config.properties
