# Hands a project template to the IDE (run by LauncherProjectUtils.launchTemplateProject):
#   openTemplateProject.py TEMPLATE_ID
# Checks that a template id is given and prints it. Exits with 1 and a message on error output otherwise,
# which the program shows.
import sys


def main(args):
    if not args or not args[0].strip():
        sys.stderr.write("usage: openTemplateProject.py TEMPLATE_ID\n")
        sys.exit(1)
    print("template " + args[0].strip())


if __name__ == "__main__":
    main(sys.argv[1:])
