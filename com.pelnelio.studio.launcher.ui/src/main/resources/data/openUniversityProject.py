# Hands a university course project to the IDE (run by LauncherProjectUtils.launchUniversityProject):
#   openUniversityProject.py PROJECT_FILE [PART_OR_GROUP_ID] [INITIALLY_OPENED_RESOURCE]
# PROJECT_FILE is the course's project file (SimplicityStudio/<name>.slsproj in the course folder), the part
# or part group id is guessed from the project name (may be empty), and the initially opened resource is a
# path relative to the course folder (may be empty). Checks that the project file is a readable project
# description and that the resource exists, then prints what is opened. Exits with 1 and a message on error
# output otherwise, which the program shows.
import os
import sys
import xml.etree.ElementTree as ElementTree


def fail(message):
    sys.stderr.write(message + "\n")
    sys.exit(1)


def main(args):
    if not args or not args[0]:
        fail("usage: openUniversityProject.py PROJECT_FILE [PART_OR_GROUP_ID] [INITIALLY_OPENED_RESOURCE]")
    project_file = args[0]
    part_or_group = args[1] if len(args) > 1 else ""
    resource = args[2] if len(args) > 2 else ""
    if not os.path.isfile(project_file):
        fail("No project file " + project_file)
    try:
        root = ElementTree.parse(project_file).getroot()
    except (ElementTree.ParseError, OSError) as e:
        fail("Could not read the project file " + project_file + ": " + str(e))
    name = root.get("name") or os.path.splitext(os.path.basename(project_file))[0]
    course_folder = os.path.dirname(os.path.dirname(os.path.abspath(project_file)))
    if resource and not os.path.isfile(os.path.join(course_folder, resource)):
        fail("The project " + name + " has no file " + resource)
    print("project " + name + " from " + course_folder)
    if part_or_group:
        print("part " + part_or_group)
    if resource:
        print("open " + resource)


if __name__ == "__main__":
    main(sys.argv[1:])
